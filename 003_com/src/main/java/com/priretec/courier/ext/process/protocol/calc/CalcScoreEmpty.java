/*
 * Leaves every score row untouched when calcCriteria is called.
 */
package com.priretec.courier.ext.process.protocol.calc;

public class CalcScoreEmpty extends AbstractCalcScore {

	@Override
	public void calcCriteria(Criteria criteria) throws Exception {
		// Не выполняет расчётов
	}

}
