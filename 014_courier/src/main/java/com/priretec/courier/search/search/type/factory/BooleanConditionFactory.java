/*
 * Supplies the panel and the search condition for Boolean fields. Each getter creates a new object
 * on every call, so separate conditions share no state.
 */
package com.priretec.courier.search.search.type.factory;

import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.IFieldTypeCondition;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.type.BooleanFieldTypeCondition;
import com.priretec.courier.search.search.view.BooleanConditionPanel;

/**
 * Класс, основанный на {@link com.priretec.courier.search.search.type.factory.IConditionFactory} создающий экземпляры классов для фильтрации по
 * полям, содержащим логическое значение({@link java.lang.Boolean}).
 *
 */
public class BooleanConditionFactory implements IConditionFactory {
    public ConditionPanel getConditionPanel(SearchCondition cond) {
        return new BooleanConditionPanel(cond);
    }

    public IFieldTypeCondition getFieldTypeCondition() {
        return new BooleanFieldTypeCondition();
    }

    /**
     * Unlike the other factories, this match ignores case, so "boolean" and "BOOLEAN" are
     * accepted. Null gives false.
     */
    public boolean isApplicable(String fieldTypeName) {
        return "Boolean".equalsIgnoreCase(fieldTypeName);
    }
}
