/*
 * Gives each row a share of its CRMAXVALUE: the row's offer, capped by a nonzero CRWEIGHT, divided
 * by the largest such offer over all suppliers, rounded to 2 places. For example, offers 40 and 80
 * with CRMAXVALUE 10 score 5.00 and 10.00. A zero or blank largest offer, row offer or ratio
 * clears CRSCORE to an empty string.
 */
package com.priretec.courier.ext.process.protocol.calc;

import com.priretec.courier.ext.oapi.TableRow;

import java.math.BigDecimal;
import java.util.List;

/**
 * Оценка равной долевой (макс)
 * <p>
 * Расчёт: {Оценка максимального предложения} * {Цена (Оферта) конкретного участника /
 * Цена (Оферта) максимального предложения }
 *
 */
public class CalcScoreByMax extends AbstractCalcScore {

	@Override
	public void calcCriteria(Criteria criteria) throws Exception {
		BigDecimal maxOffer = findMaxOffer();
		boolean checkNoZero = checkNoZero(maxOffer);
		for (List<TableRow> listRows : getListScoreRowsBySupplier()) {
			calcCriteria(listRows, maxOffer, checkNoZero);
		}
	}

	private void calcCriteria(List<TableRow> listRow, BigDecimal maxOffer, boolean checkNoZero) throws Exception {
		for (TableRow scoreRow : listRow) {
			boolean clear = false;
			if (checkNoZero) {
				BigDecimal offer = getMaxOfferByWeight(scoreRow);
				if (checkNoZero(offer)) {
					BigDecimal crmax = scoreRow.cell("CRMAXVALUE").getNumValue();
					// The ratio keeps 10 decimals with half-down rounding before the final
					// rounding to 2 places.
					BigDecimal deviate = offer.divide(maxOffer, 10, BigDecimal.ROUND_HALF_DOWN);
					if (checkNoZero(deviate)) {
						BigDecimal estimation = round(deviate.multiply(crmax), 2);
						scoreRow.cell("CRSCORE").setNumValue(estimation);
					} else {
						clear = true;
					}
				} else {
					clear = true;
				}
			} else {
				clear = true;
			}
			if (clear) {
				scoreRow.cell("CRSCORE").setStringValue("");
			}
		}
	}

}
