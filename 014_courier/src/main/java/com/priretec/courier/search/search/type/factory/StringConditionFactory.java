/*
 * Supplies the String-typed search condition: when a field type's simple name is exactly "String",
 * this factory builds a new StringConditionPanel for editing the given SearchCondition and a new
 * StringFieldTypeCondition.
 */
package com.priretec.courier.search.search.type.factory;

import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.IFieldTypeCondition;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.type.StringFieldTypeCondition;
import com.priretec.courier.search.search.view.StringConditionPanel;

/**
 * Фабрика условия поиска для типа данных String
 */
public class StringConditionFactory implements IConditionFactory {

	public ConditionPanel getConditionPanel(SearchCondition cond) {
		return new StringConditionPanel(cond,false);
	}

	public IFieldTypeCondition getFieldTypeCondition() {
		return new StringFieldTypeCondition ();
	}

	@Override
	public boolean isApplicable (String classSimpleName) {
		// The match is exact and case-sensitive, and a null name yields false.
		return "String".equals (classSimpleName);
	}
}
