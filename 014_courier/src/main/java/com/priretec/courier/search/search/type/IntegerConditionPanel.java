/*
 * Number input panel whose result objects are Integers.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.view.NumberConditionPanel;

/**
 * Панель условий заданий диапазонов для целых чисел.
 * 
 */
public class IntegerConditionPanel extends NumberConditionPanel {
	public IntegerConditionPanel(SearchCondition cond) {
		super(cond);
	}

	@Override
	protected Object getResultObject(Number number) {
		// intValue drops any fraction, so 7.9 is returned as 7.
		return new Integer(number.intValue());
	}
}
