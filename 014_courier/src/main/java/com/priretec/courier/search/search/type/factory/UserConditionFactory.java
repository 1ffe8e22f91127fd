/*
 * Supplies the User-typed search condition: the exact type name "User" selects this factory, whose
 * methods each build a new object, either a UserConditionPanel editing the passed condition or a
 * UserFieldTypeCondition.
 */
package com.priretec.courier.search.search.type.factory;

import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.IFieldTypeCondition;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.type.UserFieldTypeCondition;
import com.priretec.courier.search.search.view.UserConditionPanel;

/** Фабрика для условий типа Пользователь */
public class UserConditionFactory implements IConditionFactory {

	public ConditionPanel getConditionPanel (SearchCondition cond) {
		return new UserConditionPanel(cond);
	}

	public IFieldTypeCondition getFieldTypeCondition () {
		return new UserFieldTypeCondition ();
	}

	@Override
	public boolean isApplicable (String fieldTypeName) {
		// A null name gives false rather than an exception.
		return "User".equals (fieldTypeName);
	}
}
