/*
 * Scores and ranks the suppliers of a RATING document lot by lot. For each RATING_LOT row it takes
 * that lot's RATING rows and has CalcScoreFactory compute criteria (when calcCriteria is set) and
 * totals against RATING_SCORE. It then numbers those suppliers by CRITERIONVALUE. The purchase
 * card is looked up before the loop and cached on the instance.
 */
package com.priretec.courier.ext.process.protocol;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.process.protocol.calc.CalcScoreFactory;
import com.priretec.courier.proc.check.ECheckFailed;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Процесс для расчета баллов и рейтинга поставщиков для документа RATING
 *
 */
public class CalcScore {

	private static final String COLUMN_NUMBER_ROW = "NUMBER_ROW";
	
    private static final String COLUMN_CRITERIONVALUE = "CRITERIONVALUE";
	
    private Document purchasecard;

	private boolean calcCriteria = true;

	public boolean isCalcCriteria() {
		return calcCriteria;
	}

	public void setCalcCriteria(boolean calcCriteria) {
		this.calcCriteria = calcCriteria;
	}

	public void execute(Document document) throws Exception {
		Table lotTable = document.table("RATING_LOT");
		Table supplierTable = document.table("RATING");
		Table scoreTable = document.table("RATING_SCORE");
		CalcScoreFactory factory = new CalcScoreFactory();
		factory.initCalcType();
		// Throws ECheckFailed before any lot is processed when no linked purchase card exists.
		factory.setPurchasecard(findPurchaseCard(document));
		for (int ratingLotI = 0; ratingLotI < lotTable.getCountRows(); ratingLotI++) {
			Table supplierTableByLot = supplierTable.getSubTable(lotTable, ratingLotI);
			if (isCalcCriteria()) {
				factory.calcCriteria(supplierTableByLot, scoreTable);
			}
			factory.calcItog(supplierTableByLot, scoreTable);
			calcRaiting(supplierTableByLot);
		}
	}

	private Document findPurchaseCard(Document document) throws InternalErrorException, ECheckFailed {
		// Cached in a field, so a reused instance keeps the first card found, even for a later
		// document.
		if(purchasecard == null) {
			purchasecard = ToolsOAPI.getLinkDocument(document, "PR_RATING", "PURCHASECARD");
			if (purchasecard == null) {
				String msg = "Баллы не будут рассчитаны.\nНет связанной Карты закупки.";
				throw new ECheckFailed(msg);
			}
		}
		return purchasecard;
	}

	/**
	 * Ranks rows by CRITERIONVALUE, highest first, writing 1..n into NUMBER_ROW, and treats a
	 * missing value as zero. For example, values 10, 30 and 20 give ranks 3, 1 and 2. If there are
	 * no rows or every value is zero, NUMBER_ROW is left untouched.
	 */
	private void calcRaiting(Table supplierTableByLot) throws Exception {
		int ratingSTCount = supplierTableByLot.getCountRows();
		BigDecimal[][] scores = new BigDecimal[ratingSTCount][2];
		boolean empty = true;
		for (int ratingSI = 0; ratingSI < ratingSTCount; ratingSI++) {
			scores[ratingSI][0] = new BigDecimal(ratingSI);
			scores[ratingSI][1] = supplierTableByLot.cell(COLUMN_CRITERIONVALUE, ratingSI).getNumValue(BigDecimal.ZERO);
			empty &= (scores[ratingSI][1].compareTo(BigDecimal.ZERO) == 0);
		}
		if (!empty) {
			// The sort is stable, so equal values keep their row order and still get distinct
			// consecutive ranks.
			Arrays.sort(scores, new Comparator<BigDecimal[]>() {
				public int compare(BigDecimal[] o1, BigDecimal[] o2) {
					return o2[1].compareTo(o1[1]);
				}
			});
			for (int ratingSI = 0; ratingSI < ratingSTCount; ratingSI++) {
				int rowIndex = scores[ratingSI][0].intValue();
				supplierTableByLot.cell(COLUMN_NUMBER_ROW, rowIndex).setIntValue(ratingSI + 1);
			}
		}
	}
}
