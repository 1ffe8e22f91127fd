/*
 * Supplies the Timestamp-typed search condition: only the exact name "Timestamp" selects it, and
 * each call then returns a new TimestampConditionPanel for the given condition or a new
 * TimestampFieldTypeCondition.
 */
package com.priretec.courier.search.search.type.factory;

import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.IFieldTypeCondition;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.type.TimestampFieldTypeCondition;
import com.priretec.courier.search.search.view.TimestampConditionPanel;

public class TimestampConditionFactory implements IConditionFactory {

	public ConditionPanel getConditionPanel(SearchCondition cond) {
		return new TimestampConditionPanel(cond);
	}

	public IFieldTypeCondition getFieldTypeCondition() {
		return new TimestampFieldTypeCondition ();
	}

	@Override
	public boolean isApplicable (String fieldTypeName) {
		// The match is case-sensitive, so "timestamp" does not match.
		return "Timestamp".equals (fieldTypeName);
	}
}
