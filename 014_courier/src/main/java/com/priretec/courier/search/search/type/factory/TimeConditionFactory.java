/*
 * Supplies the Time-typed search condition: a name of exactly "Time" selects this factory, which
 * then creates a fresh TimeConditionPanel bound to the given condition and a fresh
 * TimeFieldTypeCondition on every call.
 */
package com.priretec.courier.search.search.type.factory;

import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.IFieldTypeCondition;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.type.TimeFieldTypeCondition;
import com.priretec.courier.search.search.view.TimeConditionPanel;

public class TimeConditionFactory implements IConditionFactory {

	public ConditionPanel getConditionPanel(SearchCondition cond) {
		return new TimeConditionPanel(cond);
	}

	public IFieldTypeCondition getFieldTypeCondition() {
		return new TimeFieldTypeCondition ();
	}

	@Override
	public boolean isApplicable (String fieldTypeName) {
		return "Time".equals (fieldTypeName);
	}

}
