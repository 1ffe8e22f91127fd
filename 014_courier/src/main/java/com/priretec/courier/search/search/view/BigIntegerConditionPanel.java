/*
 * Number panel whose result is a BigInteger parsed from the number's text; a Long 42 gives 42,
 * while text such as "42.0" raises NumberFormatException.
 */
package com.priretec.courier.search.search.view;

import com.priretec.courier.search.search.SearchCondition;

import java.math.BigInteger;

public class BigIntegerConditionPanel extends NumberConditionPanel {

	public BigIntegerConditionPanel(SearchCondition cond) {
		super(cond);
	}

    protected Object getResultObject (Number number) {
		return new BigInteger (number.toString ());
	}
}
