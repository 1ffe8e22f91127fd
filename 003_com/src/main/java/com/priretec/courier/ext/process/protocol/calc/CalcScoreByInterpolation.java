package com.priretec.courier.ext.process.protocol.calc;

import com.priretec.courier.ext.oapi.TableRow;

import java.math.BigDecimal;
import java.util.List;

/**
 * Оценка по интерполяции (методы оценки min_интерполяция и max_интерполяция)
 * <p>
 * Используемые поля таблицы Score:
 * CRMAXVALUE – Оценка лучшего,
 * CRMINVALUE – Оценка худшего,
 * BESTVALUE – Цена лучшего,
 * BORDERVALUE – Порог переговоров,
 * BESTOFFER – за цену лучшего берётся лучшее из предложений участников
 * <p>
 * Если наименьшее предложение не меньше наибольшего, то промежуточная оценка
 * равна {оценка лучшего}.
 * <p>
 * Иначе для min:
 * <blockquote><b>
 *     Если {цена участника} больше {порог переговоров} тогда {оценка} = 0
 *     Иначе Если {цена участника} меньше {Цена лучшего} тогда {оценка} = {оценка лучшего}
 *     Иначе {оценка} = {оценка лучшего} + ({цена участника} – {Цена лучшего}) / ({порог переговоров} – {Цена лучшего}) * ({оценка худшего} – {оценка лучшего})
 * </b></blockquote>
 * <p>
 * Для max:
 * <blockquote><b>
 *     Если {цена участника} меньше {порог переговоров} тогда {оценка} = 0
 *     Иначе Если {цена участника} больше {Цена лучшего} тогда {оценка} = {оценка лучшего}
 *     Иначе {оценка} = {оценка худшего} + ({цена участника} – {порог переговоров}) / ({Цена лучшего} – {порог переговоров}) * ({оценка лучшего} – {оценка худшего})
 * </b></blockquote>
 * <p>
 * Затем промежуточные оценки суммируются в основной показатель и умножаются на вес.
 */
class CalcScoreByInterpolation extends AbstractCalcScore {

	/**
	 * Precision of the interpolation division before the result is rounded to 2 digits.
	 */
	private int scale = 20;

	private int roundingMode = BigDecimal.ROUND_HALF_EVEN;

	@Override
	public void calcCriteria(Criteria criteria) throws Exception {
		// Main rows are zeroed so a total from an earlier run is not added again into the new sum
		// in calcMainCriteria.
		nullifyScore();
		int indexScore = 0;
		// Criteria are matched by position: index i in every supplier list is the same criterion.
		// The loop stops after the last index of the first supplier's list.
		while (calcSubCriteria(indexScore)) {
			indexScore++;
		}
		// Must run before calcWeight, so the main row's score is its summed CRVALUE times its own
		// weight.
		calcMainCriteria();
		calcWeight();
	}

	private void nullifyScore() throws Exception {
		// Обнуляем основные показатели участников
		for (List<TableRow> listRows : getListScoreRowsBySupplier()) {
			for (TableRow row : listRows) {
				String subcriteria = row.cell("SUBNUMBER").getStringValue();
				if (isMainCriteria(subcriteria)) {
					row.cell("CRVALUE").setNumValue(BigDecimal.ZERO);
				}
			}
		}
	}

	private BigDecimal[] calcOfferBounds(int indexScore) {
		BigDecimal minOffer = null;
		BigDecimal maxOffer = null;
		// Найдём наименьшее и наибольшее для данного критерия
		for (List<TableRow> listRows : getListScoreRowsBySupplier()) {
			if (listRows.size() > indexScore) {
				TableRow scoreRow = listRows.get(indexScore);
				// An empty OFFERVALUE counts as zero here. Suppliers with fewer rows are skipped.
				BigDecimal offer = scoreRow.cell("OFFERVALUE").getNumValue(BigDecimal.ZERO);
				if (minOffer == null || minOffer.compareTo(offer) > 0) {
					minOffer = offer;
				}
				if (maxOffer == null || maxOffer.compareTo(offer) < 0) {
					maxOffer = offer;
				}
			}
		}
		return new BigDecimal[] { minOffer, maxOffer };
	}

	private boolean calcSubCriteria(int indexScore) throws Exception {
		List<TableRow> listMainRows = getListScoreRowsBySupplier().get(0);
		if (listMainRows.size() > indexScore) {
			BigDecimal[] offerBounds = calcOfferBounds(indexScore);

			// Значения CRMINVALUE и CRMAXVALUE берутся из строки первого
			// участника
			TableRow scoreMainRow = listMainRows.get(indexScore);
			// Every supplier is scored with the first supplier's score range for this criterion.
			BigDecimal minValue = scoreMainRow.cell("CRMINVALUE").getNumValue(0.0);
			BigDecimal maxValue = scoreMainRow.cell("CRMAXVALUE").getNumValue(0.0);

			for (List<TableRow> listRows : getListScoreRowsBySupplier()) {
				if (listRows.size() > indexScore) {
					TableRow scoreRow = listRows.get(indexScore);
					// Расчитываем для каждой строки подкритериев интегральную
					// оценку
					calcSubCriteria(scoreRow, offerBounds, minValue, maxValue);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Расчитываем подкритерий
	 * 
	 * @param scoreRow
	 * @param offerBounds
	 * @param minValue
	 * @param maxValue
	 * @throws Exception
	 */
	void calcSubCriteria(TableRow scoreRow, BigDecimal[] offerBounds, BigDecimal minValue, BigDecimal maxValue)
			throws Exception {
		// Параметры участника
		BigDecimal offer = scoreRow.cell("OFFERVALUE").getNumValue(0.0);
		BigDecimal value = null;
		String scoremethod = scoreRow.cell("SCOREMETHOD").getStringValue();
		Boolean bestoffer = scoreRow.cell("BESTOFFER").getBoolValue();
		BigDecimal minOffer = offerBounds[0];
		BigDecimal maxOffer = offerBounds[1];
		BigDecimal baseOffer = scoreRow.cell("BORDERVALUE").getNumValue(0.0);
		BigDecimal topOffer = scoreRow.cell("BESTVALUE").getNumValue(0.0);
		// Rows with another SCOREMETHOD keep their CRVALUE.
		if (!scoremethod.endsWith("\u0438\u043d\u0442\u0435\u0440\u043f\u043e\u043b\u044f\u0446\u0438\u044f")) {
			// Работаем только с интерполяцией
			return;
		}
		// Equal bounds mean all offers are the same or only one supplier offered, so everyone gets
		// the best score.
		if (minOffer.compareTo(maxOffer) >= 0) {
			// Если наименьшее предложение не меньше наибольшего
			// <Результат> = {Оценка лучшего}
			scoreRow.cell("CRVALUE").setNumValue(round(maxValue, 2));
		} else {
			if (scoremethod.startsWith("min")) {
				// For min, BORDERVALUE is the worst price, and the best price is BESTVALUE or,
				// with BESTOFFER, the lowest offer written back into BESTVALUE.
				maxOffer = baseOffer;
				if (!bestoffer) {
					minOffer = topOffer;
				} else {
					// Запишем наименьшее предложение как лучшее значение
					scoreRow.cell("BESTVALUE").setNumValue(minOffer);
				}
				// The range tests use BESTVALUE as read before the write above, while the formula
				// below uses minOffer.
				if (offer.compareTo(baseOffer) == 1) {
					// Если <ЛХ> > {Порог переговоров}
					// <Результат> = 0
					value = BigDecimal.ZERO;
				} else if (offer.compareTo(topOffer) == -1) {
					// Иначе Если <ЛХ> < {ЛК}
					// <Результат> = {Оценка лучшего}
					value = maxValue;
				} else {
					// Иначе
					// <Результат> = {Оценка лучшего} + (ЛХ – {Цена лучшего}) / ({Порог переговоров} – {Цена лучшего}) * ({Оценка худшего} – {Оценка лучшего})

					BigDecimal subtract = offer.subtract(minOffer);
					BigDecimal subtractOffer = maxOffer.subtract(minOffer);
					BigDecimal subtractValue = minValue.subtract(maxValue);
					if (BigDecimal.ZERO.compareTo(subtractOffer) != 0) {
						// E.g. best price 100, border 200, offer 150, best score 10, worst 0: 10 +
						// 50/100 * (0 - 10) = 5.
						value = maxValue.add((subtract).divide(subtractOffer, scale, roundingMode).multiply(subtractValue));
					}
				}
			} else if (scoremethod.startsWith("max")) {
				// For max, BORDERVALUE is the worst price, and the best price is BESTVALUE or,
				// with BESTOFFER, the highest offer.
				minOffer = baseOffer;
				if (!bestoffer) {
					maxOffer = topOffer;
				} else {
					scoreRow.cell("BESTVALUE").setNumValue(maxOffer);
					topOffer = maxOffer;
				}
				if (offer.compareTo(baseOffer) == -1) {
					value = BigDecimal.ZERO;
				} else if (offer.compareTo(topOffer) == 1) {
					value = maxValue;
				} else {

					BigDecimal subtract = offer.subtract(minOffer);
					BigDecimal subtractOffer = maxOffer.subtract(minOffer);
					BigDecimal subtractValue = maxValue.subtract(minValue);
					if (BigDecimal.ZERO.compareTo(subtractOffer) != 0) {
						// E.g. border 50, best 100, offer 75, worst score 2, best 10: 2 + 25/50 *
						// 8 = 6.
						value = minValue.add((subtract).divide(subtractOffer, scale, roundingMode).multiply(subtractValue));
					}
				}
			}
			// A zero price range or an unknown method leaves value null, so CRVALUE is kept
			// unchanged.
			if (value != null) {
				scoreRow.cell("CRVALUE").setNumValue(round(value, 2));
			}
		}
	}

	private void calcWeight() throws Exception {
		for (List<TableRow> listRows : getListScoreRowsBySupplier()) {
			for (TableRow scoreRow : listRows) {
				BigDecimal weight = scoreRow.cell("CRWEIGHT").getNumValue(BigDecimal.ZERO);
				BigDecimal value = scoreRow.cell("CRVALUE").getNumValue(BigDecimal.ZERO);
				BigDecimal criteriaScore = value.multiply(weight);
				// Every row, main and sub, gets its score rounded to 2 digits.
				scoreRow.cell("CRSCORE").setNumValue(round(criteriaScore, 2));
			}
		}
	}

	private void calcMainCriteria() throws Exception {
		for (List<TableRow> listRows : getListScoreRowsBySupplier()) {
			// Для каждого участника
			if (!listRows.isEmpty()) {
				TableRow rowMainCriteria = findMainCriteria(listRows);
				BigDecimal itog = BigDecimal.ZERO;

				for (TableRow scoreRow : listRows) {
					BigDecimal value = scoreRow.cell("CRVALUE").getNumValue(BigDecimal.ZERO);
					// The sum includes the main row's own CRVALUE.
					itog = itog.add(value);
				}
				rowMainCriteria.cell("CRVALUE").setNumValue(itog);
			}
		}
	}

}
