/*
 * Drives rating score calculation over a supplier table and its score rows. It takes the distinct
 * criterion numbers from the first supplier's rows, collects the matching rows of every supplier
 * for each number, and hands them to a calculator chosen by each row's scoring method.
 * initCalcType reads a model setting that picks the numbering column and group mode, so it should
 * be called before the other methods. calcItog then adds up each criterion's per-supplier totals
 * into the supplier table's CRITERIONVALUE column.
 */
package com.priretec.courier.ext.process.protocol.calc;

import com.priretec.courier.ext.model.ModelSetting;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CalcScoreFactory implements ConstantEnum {

	// вид набора параметров: CRNUMBER или MAINNUMBER
	private String columnNumberCriteria = COLUMN_MAINNUMBER;
	/**
	 * True only when the RAITING_SCORE_TYPE setting is ByGroup; every calculator this class
	 * creates receives this flag.
	 */
	private boolean calcByGroup = false;

	/**
	 * Only the interval calculator gets this document, so it must be set before findCalculater is
	 * called.
	 */
	private Document purchasecard;

	/**
	 * Метод определяет вид набора параметров
	 */
	public void initCalcType() {
		String type = ModelSetting.getValue("RAITING_SCORE_TYPE");
		// Any other value, including a missing one, keeps MAINNUMBER numbering with group mode
		// off.
		if ("ByGroup".equals(type)) {
			// рейтинговая оценка по обобщённым критериям
			this.calcByGroup = true;
			columnNumberCriteria = COLUMN_CRNUMBER;
		}		
	}
	
	public void setPurchasecard(Document purchasecard) {
		this.purchasecard = purchasecard;
	}
	
	/**
	 * Maps a scoring method label to its calculator, and unknown labels get CalcScoreEmpty; for
	 * example TYPE_CRITERIA_INTERVAL gives a CalcScoreByInterval with the purchase card attached.
	 */
	public ICalcScore findCalculater(String method) {
		ICalcScore result;
		if (isMin(method)) {
			result = new CalcScoreByMin();
		} else if (isMax(method)) {
			result = new CalcScoreByMax();
		} else if (isInterval(method)) {
			CalcScoreByInterval calculater = new CalcScoreByInterval();
			calculater.setPurchasecard(purchasecard);
			result = calculater;
		} else if (isInterpolation(method)) {
			result = new CalcScoreByInterpolation();
		} else {			
			result = new CalcScoreEmpty();
		}
		result.setCalcByGroup(this.calcByGroup);
		return result;
	}

	private boolean isMin(String criteriaType) {
		return TYPE_CRITERIA_MIN.equals(criteriaType);
	}

	private boolean isMax(String criteriaType) {
		return TYPE_CRITERIA_MAX.equals(criteriaType);
	}

	private boolean isInterval(String criteriaType) {
		return TYPE_CRITERIA_INTERVAL.equals(criteriaType);
	}

	private boolean isInterpolation(String criteriaType) {
		// This is a suffix match, unlike the exact matches above, so any label that ends with the
		// interpolation word qualifies.
		return criteriaType.endsWith(TYPE_CRITERIA_INTERPOLATION);
	}

	
	public List<Criteria> findCriteria(Table supplierTable, Table scoreTable) throws Exception {
		return findAllCriteria(supplierTable, scoreTable);
	}
	
	/**
	 * Метод служит для поиска всех групп показателей
	 */
	public List<Criteria> findAllCriteria(Table supplierTable, Table scoreTable) throws Exception {
		// With no supplier rows the list stays empty, so calcCriteria and calcItog do no
		// per-criterion work.
		int count = supplierTable.getCountRows();
		List<Criteria> criteriaList = new ArrayList<Criteria>(count);
		if (count > 0){

			// набор параметров берём по первому поставщику
			Table scoreSubTable = scoreTable.getSubTable(supplierTable, 0);
			
			for (int ratingScoreSI = 0; ratingScoreSI < scoreSubTable.getCountRows(); ratingScoreSI++) {
				
				TableRow row = scoreSubTable.row(ratingScoreSI);
				
				Criteria criteria = new Criteria();

				criteria.setNumber(row.cell(columnNumberCriteria).getIntValue());
				criteria.setColumnNumberCriteria(columnNumberCriteria);
				
				// в списке одной группы не должно быть одинаковых номеров группы
				if (!criteriaList.contains(criteria)){
					criteriaList.add(criteria);
				}
			}
		}
		return criteriaList;
	}
	
	
	/**
	 * Holds one list per supplier in supplier row order; a supplier with no rows for the number
	 * gets an empty list.
	 */
	public List<List<TableRow>> findScoreRowsByCriteria(Table supplierTable, Table scoreTable, Criteria criteria) throws Exception {
		List<List<TableRow>> result = new ArrayList<List<TableRow>>();
		
		for (int indexSupplier = 0; indexSupplier < supplierTable.getCountRows(); indexSupplier++) {
			Table scoreTableBySupplier = scoreTable.getSubTable(supplierTable, indexSupplier);
			List<TableRow> scoreRows = findScoreRowsByCriteria(scoreTableBySupplier, criteria);
			result.add(scoreRows);
		}
		
		return result;
	}	
	
	
	private List<TableRow> findScoreRowsByCriteria(Table scoreTable, Criteria criteria) throws Exception {
		List<TableRow> result = new ArrayList<TableRow>();
		
		for (int indexScore = 0; indexScore < scoreTable.getCountRows(); indexScore++) {
			// Reads the column stored on the criterion, so rows are matched with the same
			// numbering that built it.
			int mainnumber = scoreTable.cell(criteria.getColumnNumberCriteria(), indexScore).getIntValue();
			
			if (criteria.getNumber() == mainnumber) {
				result.add(scoreTable.row(indexScore));
			}
		}
		
		return result;
	}
	
	
	public void calcCriteria(Table supplierTable, Table scoreTable) throws Exception {
		
		List<Criteria> listCriteria = findCriteria(supplierTable, scoreTable);

		for (Criteria criteria : listCriteria) {
			List<List<TableRow>> scoreRowsByCriteria = findScoreRowsByCriteria(supplierTable, scoreTable, criteria);

			for (List<TableRow> listRows : scoreRowsByCriteria) {
				for (TableRow scoreRow : listRows) {
					String method = scoreRow.cell(COLUMN_SCOREMETHOD).getStringValue();
					ICalcScore calculater = findCalculater(method);
					// A new calculator is made for each score row, and each one sees the rows of
					// all suppliers for this criterion, not only the current row.
					calculater.setListScoreRowsBySupplier(scoreRowsByCriteria);
					calculater.calcCriteria(criteria);
				}
			}
			
			// Group totals for the criterion run only after all of its per-row calculations.
			if (calcByGroup) {
				
				calcMainCriteria(scoreRowsByCriteria, criteria);
			}
			
		}
	}

	
	private void calcMainCriteria(List<List<TableRow>> scoreRowsByCriteria, Criteria criteria) throws Exception {
		
		// Here the empty calculator serves only for the group-level step shared through
		// AbstractCalcScore.
		AbstractCalcScore calculater = new CalcScoreEmpty();
		calculater.setCalcByGroup(this.calcByGroup);
		calculater.setListScoreRowsBySupplier(scoreRowsByCriteria);
		
		calculater.calcMainCriteria(criteria);
		
	}

	
	public void calcItog(Table supplierTable, Table scoreTable) throws Exception {
		int count = supplierTable.getCountRows();
		List<BigDecimal> listSupplierSum = new ArrayList<BigDecimal>(count);
		
		List<Criteria> listCriteria = findCriteria(supplierTable, scoreTable);
		AbstractCalcScore calculater = new CalcScoreEmpty();
		
		// заполняем нулями (по количеству поставщиков)
		for (int i = 0; i < count; i++) {
			// Starting each sum at zero lets every criterion's totals be added by supplier index.
			listSupplierSum.add(BigDecimal.ZERO);
		}
		
		for (Criteria criteria : listCriteria) {
			List<List<TableRow>> scoreRowsByCriteria = findScoreRowsByCriteria(supplierTable, scoreTable, criteria);
			calculater.setListScoreRowsBySupplier(scoreRowsByCriteria);
			calculater.setCalcByGroup(this.calcByGroup);
			
			// Must return at least one value per supplier, indexed like the supplier table's rows.
			List<BigDecimal> listItog = calculater.calcItogCriteria(criteria);

			// для подсчета итоговых данных по всем категориям 
			for (int i = 0; i < count; i++) {
				// Example: totals [2, 3] and [1, 4] for two criteria give sums [3, 7].
				BigDecimal value = listSupplierSum.get(i).add(listItog.get(i));
				listSupplierSum.set(i, value);
			}
		}
		
		// заполнение данных по итогу
		for (int i = 0; i < count; i++) {
			supplierTable.cell(COLUMN_CRITERIONVALUE, i).setNumValue(listSupplierSum.get(i));
		}
	
	}
	
	
}
