/*
 * Number panel whose result is the entered number's double value, boxed as a Double.
 */
package com.priretec.courier.search.search.view;

import com.priretec.courier.search.search.SearchCondition;

public class DoubleConditionPanel extends NumberConditionPanel {

	public DoubleConditionPanel (SearchCondition cond) {
		super (cond);
	}

	protected Object getResultObject (Number number) {
		return new Double (number.doubleValue ());
	}
}
