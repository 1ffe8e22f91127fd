/*
 * Number panel whose result is a Float, so a Double 0.1 is rounded to the nearest float.
 */
package com.priretec.courier.search.search.view;

import com.priretec.courier.search.search.SearchCondition;

public class FloatConditionPanel extends NumberConditionPanel {

	public FloatConditionPanel (SearchCondition cond) {
		super (cond);
	}

	protected Object getResultObject (Number number) {
		return new Float (number.floatValue ());
	}
}
