package com.priretec.courier.ext.process.protocol.calc;

import com.priretec.courier.ext.oapi.TableRow;

import java.math.BigDecimal;
import java.util.List;

/**
 * Оценка по минимальному предложению (min)
 * <p>
 * Оценка вычисляется:
 * <b>
 * CRMAXVALUE * {минимальное предложение среди участников} / {собственное предложение участника}
 * </b>
 * <p>
 * Если у критерия есть вес CRWEIGHT, то предложением считается большее из
 * OFFERVALUE и CRWEIGHT.
 * <p>
 * Если собственное предложение участника или CRMAXVALUE пусты или равны 0, либо
 * оценка получается нулевой, то оценка CRSCORE очищается.
 *
 */
class CalcScoreByMin extends AbstractCalcScore {

	@Override
	public void calcCriteria(Criteria criteria) throws Exception {
		BigDecimal minOffer = findMinOffer();
		for (List<TableRow> listRows : this.getListScoreRowsBySupplier()) {
			calcCriteria(listRows, minOffer);
		}
	}

	private void calcCriteria(List<TableRow> listRows, BigDecimal minOffer) throws Exception {
		for (TableRow scoreRow : listRows) {
			BigDecimal offer = getMinOfferByWeight(scoreRow);
			BigDecimal crmax = scoreRow.cell("CRMAXVALUE").getNumValue();
			boolean clear = false;
			if (checkNoZero(offer) && checkNoZero(crmax)) {
				// E.g. lowest offer 100, own offer 125, CRMAXVALUE 10: 0.8, so the score is 8.00.
				BigDecimal deviate = minOffer.divide(offer, 10, BigDecimal.ROUND_HALF_DOWN);
				if (checkNoZero(deviate)) {
					BigDecimal estimation = round(deviate.multiply(crmax), 2);
					scoreRow.cell("CRSCORE").setNumValue(estimation);
				} else {
					clear = true;
				}
			} else {
				clear = true;
			}
			if (clear) {
				// A cleared score is an empty cell, not zero.
				scoreRow.cell("CRSCORE").setStringValue("");
			}
		}
	}

}
