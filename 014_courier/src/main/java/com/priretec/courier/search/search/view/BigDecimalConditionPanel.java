/*
 * Number panel whose result is a BigDecimal built from the number's decimal text, so a Double 0.1
 * becomes exactly 0.1.
 */
package com.priretec.courier.search.search.view;

import com.priretec.courier.search.search.SearchCondition;

import java.math.BigDecimal;

public class BigDecimalConditionPanel extends NumberConditionPanel {

	public BigDecimalConditionPanel(SearchCondition cond) {
		super(cond);
	}

	protected Object getResultObject (Number number) {
		return new BigDecimal (number.toString ());
	}
}
