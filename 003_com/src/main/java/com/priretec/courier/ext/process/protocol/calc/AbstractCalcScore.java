package com.priretec.courier.ext.process.protocol.calc;

import com.priretec.courier.ext.oapi.TableRow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared base for scoring methods. Rows come grouped per supplier, one inner list per supplier,
 * and subclasses read and write their CRVALUE and CRSCORE cells.
 */
abstract class AbstractCalcScore implements ICalcScore, ConstantEnum {
	private List<List<TableRow>> listScoreRowsBySupplier;
	private boolean calcByGroup = false;

	@Override
	public List<List<TableRow>> getListScoreRowsBySupplier() {
		return listScoreRowsBySupplier;
	}

	@Override
	public void setListScoreRowsBySupplier(List<List<TableRow>> list) {
		this.listScoreRowsBySupplier = list;
	}

	@Override
	public boolean isCalcByGroup() {
		return calcByGroup;
	}

	@Override
	public void setCalcByGroup(boolean calcByGroup) {
		this.calcByGroup = calcByGroup;
	}

	/**
	 * Rounds half-even to scale digits, e.g. 2.345 at scale 2 gives 234.5, then 234, then 2.34.
	 */
	protected BigDecimal round(BigDecimal v, int scale) {
		return v.movePointRight(scale).setScale(0, BigDecimal.ROUND_HALF_EVEN).movePointLeft(scale);
	}

	/**
	 * Both ends are inclusive, and a null bound leaves that side open.
	 */
	protected boolean between(BigDecimal value, BigDecimal a, BigDecimal b) {
		if (a == null)
			a = new BigDecimal(-Double.MAX_VALUE);
		if (b == null)
			b = new BigDecimal(Double.MAX_VALUE);
		return a.compareTo(value) <= 0 && b.compareTo(value) >= 0;
	}

	/**
	 * Returns null for an empty cell, so callers can tell an empty cell from zero.
	 */
	protected BigDecimal getNumValue(TableRow row, String column) throws Exception {
		return row.cell(column).getValue() == null ? null : row.cell(column).getNumValue();
	}

	/* Получаем цену или вес, если имеет место быть взвешивание */
	protected BigDecimal getMinOfferByWeight(TableRow scoreRow) throws Exception {
		// When CRWEIGHT is set and not zero, the larger of OFFERVALUE and CRWEIGHT is returned;
		// the null-tolerant max returns the other value if one is null.
		BigDecimal offer = getNumValue(scoreRow, "OFFERVALUE");
		BigDecimal weight = getNumValue(scoreRow, "CRWEIGHT");
		return checkNoZero(weight) ? max(offer, weight) : offer;
	}

	/* Получаем цену или вес, если имеет место быть взвешивание */
	protected BigDecimal getMaxOfferByWeight(TableRow ratingScoreSTRow) throws Exception {
		// Mirror of getMinOfferByWeight, taking the smaller of the two values.
		BigDecimal offer = getNumValue(ratingScoreSTRow, "OFFERVALUE");
		BigDecimal weight = getNumValue(ratingScoreSTRow, "CRWEIGHT");
		return checkNoZero(weight) ? min(offer, weight) : offer;
	}

	/**
	 * Null-tolerant: returns the non-null argument, or null if both are null.
	 */
	private BigDecimal min(BigDecimal a, BigDecimal b) {
		if (a == null && b == null)
			return a;
		if (a == null)
			return b;
		if (b == null)
			return a;
		return a.compareTo(b) < 0 ? a : b;
	}

	private BigDecimal max(BigDecimal a, BigDecimal b) {
		if (a == null && b == null)
			return a;
		if (a == null)
			return b;
		if (b == null)
			return a;
		return a.compareTo(b) > 0 ? a : b;
	}

	protected BigDecimal findMinOffer() throws Exception {
		// If no row has an offer, this starting value is returned unchanged.
		BigDecimal minOffer = new BigDecimal(Integer.MAX_VALUE);
		for (List<TableRow> listRows : this.getListScoreRowsBySupplier()) {
			for (TableRow scoreRow : listRows) {
				BigDecimal offer = getMinOfferByWeight(scoreRow);
				if (offer != null && minOffer.compareTo(offer) > 0) {
					minOffer = offer;
				}
			}
		}
		return minOffer;
	}

	protected BigDecimal findMaxOffer() throws Exception {
		// If no row has an offer, this starting value is returned unchanged.
		BigDecimal maxOffer = new BigDecimal(Integer.MIN_VALUE);
		for (List<TableRow> listRows : this.getListScoreRowsBySupplier()) {
			for (TableRow scoreRow : listRows) {
				BigDecimal offer = getMaxOfferByWeight(scoreRow);
				if (offer != null && maxOffer.compareTo(offer) < 0) {
					maxOffer = offer;
				}
			}
		}
		return maxOffer;
	}

	protected boolean checkNoZero(BigDecimal value) {
		// Uses compareTo, so 0.00 also counts as zero.
		return value != null && BigDecimal.ZERO.compareTo(value) != 0;
	}

	/**
	 * Расчёт оценок основного показателя при группировке критериев. Результат: В
	 * строках таблицы Score поля CRVALUE и CRSCORE
	 */
	@Override
	public void calcMainCriteria(Criteria criteria) throws Exception {
		if (isCalcByGroup()) {
			calcMainCriteriaByGroup(criteria);
		}
	}

	/**
	 * Расчёт итоговых оценок по участникам из поля CRSCORE (при группировке
	 * берётся оценка основного показателя, поле SUBNUMBER, иначе сумма по всем
	 * строкам участника)
	 */
	@Override
	public List<BigDecimal> calcItogCriteria(Criteria criteria) throws Exception {
		// One entry per supplier, in the order of the supplier lists.
		List<BigDecimal> result = new ArrayList<BigDecimal>();
		for (List<TableRow> listRows : this.getListScoreRowsBySupplier()) {
			BigDecimal value;
			if (isCalcByGroup()) {
				value = calcItogCriteriaByGroup(listRows, "CRSCORE");
			} else {
				value = calcItogCriteria(listRows, "CRSCORE");
			}
			result.add(value);
		}
		return result;
	}

	private BigDecimal calcItogCriteria(List<TableRow> listRows, String columnName) throws Exception {
		// Empty CRSCORE cells count as zero in the sum.
		BigDecimal value = BigDecimal.ZERO;
		for (TableRow scoreRow : listRows) {
			BigDecimal crscore = scoreRow.cell(columnName).getNumValue(BigDecimal.ZERO);
			if (crscore != null) {
				value = value.add(crscore);
			}
		}
		return value;
	}

	private BigDecimal calcItogCriteriaByGroup(List<TableRow> listRows, String columnName) throws Exception {
		// Only the main row's CRSCORE counts; sub-criterion scores are not added again.
		TableRow scoreRow = findMainCriteria(listRows);
		return scoreRow.cell(columnName).getNumValue(BigDecimal.ZERO);
	}

	/**
	 * Расчёт промежуточных и итоговых оценок. В строке общего показателя
	 * группируемых критериев по каждому участнику расчёт будет производится как
	 * сумма интегральных оценок по группируемым показателям Результат: В строках
	 * таблицы Score поля CRVALUE + CRSCORE
	 */
	public void calcMainCriteriaByGroup(Criteria criteria) throws Exception {
		// Пройдемся по строкам по участникам
		for (List<TableRow> listRows : this.getListScoreRowsBySupplier()) {
			// Найдём основной показатель
			TableRow mainRow = findMainCriteria(listRows);
			// Если есть подкритерии, то вычислим его оценку по ним, иначе по самому себе
			if (listRows.size() > 1) {
				// The main CRVALUE is the sum of the sub-rows' unweighted CRVALUE. E.g. subs 3 and
				// 5 with main weight 0.4 give CRVALUE 8 and CRSCORE 3.2.
				BigDecimal mainValue = BigDecimal.ZERO;
				for (TableRow scoreRow : listRows) {
					// Только строки подкритериев
					if (scoreRow.getRow() != mainRow.getRow()) {
						// Расчитываем оценку с учётом веса по данным строкам
						calcScoreByWeight(scoreRow);
						// Общий показатель получим суммированием подкритериев
						BigDecimal value = scoreRow.cell("CRVALUE").getNumValue(BigDecimal.ZERO);
						mainValue = mainValue.add(value);
					}
				}
				mainRow.cell("CRVALUE").setNumValue(mainValue);
			}
			// Runs after the sum, so the main score uses the freshly written CRVALUE.
			calcScoreByWeight(mainRow);
		}
	}

	private void calcScoreByWeight(TableRow scoreRow) throws Exception {
		BigDecimal value = scoreRow.cell("CRVALUE").getNumValue(BigDecimal.ZERO);
		BigDecimal weight = scoreRow.cell("CRWEIGHT").getNumValue(BigDecimal.ZERO);
		BigDecimal score = value.multiply(weight);
		scoreRow.cell("CRSCORE").setNumValue(score);
	}

	public TableRow findMainCriteria(List<TableRow> listRows) throws Exception {
		int size = listRows.size();
		// Callers that read a cell from the result need a non-empty list.
		if (size == 0) {
			return null;
		}
		if (size > 1) {
			// Основным показателем будет тот, для которого расширение
			// группируемых критериев пустое или "0"
			for (TableRow scoreRow : listRows) {
				String subcriteria = scoreRow.cell("SUBNUMBER").getStringValue();
				if (isMainCriteria(subcriteria)) {
					return scoreRow;
				}
			}
		}
		// A single row is the main one whatever its SUBNUMBER; with several rows and none marked
		// main, the first row is used.
		return listRows.get(0);
	}

	protected boolean isMainCriteria(String subcriteria) {
		return subcriteria == null || subcriteria.length() == 0 || "0".equals(subcriteria);
	}

}
