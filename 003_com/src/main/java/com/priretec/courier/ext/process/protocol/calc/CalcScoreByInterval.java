/*
 * Scores every supplier row by looking its offer up in the interval tables of the purchase card
 * document. The row's LOT selects the PurchaseCard row, the criterion number selects the SCORE
 * subrow by MAINNUMBER, and the first SCOREINTERVAL subrow whose bounds hold the offer gives
 * CRSCORE. setPurchasecard has to be called before calcCriteria, because the lookup reads that
 * document.
 */
package com.priretec.courier.ext.process.protocol.calc;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;

import java.math.BigDecimal;
import java.util.List;

/**
 * Оценивается по интервалам из таблицы SCOREINTERVAL документа закупочной
 * карты
 *
 */
class CalcScoreByInterval extends AbstractCalcScore {

	private Document purchasecard;

	@Override
	public void calcCriteria(Criteria criteria) throws Exception {
		for (List<TableRow> listRows : getListScoreRowsBySupplier()) {
			calcCriteria(listRows, criteria);
		}
	}

	private void calcCriteria(List<TableRow> listRows, Criteria criteria) throws Exception {
		for (TableRow scoreRow : listRows) {
			// A blank offer is scored as zero.
			BigDecimal offer = scoreRow.cell("OFFERVALUE").getNumValue(BigDecimal.ZERO);
			// Номер лота участника
			int lot = scoreRow.cell("LOT").getIntValue();
			// Найдём оценку по интервалу
			BigDecimal crscore = findCrscore(purchasecard, lot, criteria.getNumber(), offer);
			if (crscore == null) {
				crscore = BigDecimal.ZERO;
			}
			scoreRow.cell("CRSCORE").setNumValue(crscore);
		}
	}

	public void setPurchasecard(Document purchasecard) {
		this.purchasecard = purchasecard;
	}

	/**
	 * Bounds are inclusive and a blank bound is open, so an offer of 100 matches both 50–100 and
	 * 100–200, and the earlier interval row wins; an empty begin reaches down without limit.
	 */
	private BigDecimal findCrscore(Document purchasecard, int lot, int criteria, BigDecimal offer) throws Exception {
		Table purchaseCardT = purchasecard.table("PurchaseCard");
		Table scoreT = purchasecard.table("SCORE");
		Table scoreIntervalT = purchasecard.table("SCOREINTERVAL");
		for (int purchaseCardI = 0; purchaseCardI < purchaseCardT.getCountRows(); purchaseCardI++) {
			int numberLot = purchaseCardT.row(purchaseCardI).cell("T_NumberLot").getIntValue();
			if (lot == numberLot) {
				Table scoreST = scoreT.getSubTable(purchaseCardT, purchaseCardI);
				for (int scoreSI = 0; scoreSI < scoreST.getCountRows(); scoreSI++) {
					int mainnumber = scoreST.row(scoreSI).cell("MAINNUMBER").getIntValue();
					if (criteria == mainnumber) {
						Table scoreIntervalST = scoreIntervalT.getSubTable(scoreST, scoreSI);
						for (int scoreIntervalSI = 0; scoreIntervalSI < scoreIntervalST.getCountRows(); scoreIntervalSI++) {
							TableRow scoreIntervalSRow = scoreIntervalST.row(scoreIntervalSI);
							BigDecimal begin = getNumValue(scoreIntervalSRow, "INTERVAL_BEGIN");
							BigDecimal end = getNumValue(scoreIntervalSRow, "INTERVAL_END");
							if (between(offer, begin, end)) {
								return getNumValue(scoreIntervalSRow, "SCORE");
							}
						}
					}
				}
			}
		}
		// Reached when no lot, criterion or interval matches; the caller then writes zero.
		return null;
	}

}
