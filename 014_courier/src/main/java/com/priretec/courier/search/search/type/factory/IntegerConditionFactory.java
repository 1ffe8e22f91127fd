/*
 * Supplies the panel and the search condition for fields of type "Integer". Here the panel class
 * comes from the type package, not the view package.
 */
package com.priretec.courier.search.search.type.factory;

import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.IFieldTypeCondition;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.type.IntegerConditionPanel;
import com.priretec.courier.search.search.type.IntegerFieldTypeCondition;

/**
 * Класс, основанный на {@link com.priretec.courier.search.search.type.factory.IConditionFactory} создающий экземпляры классов для фильтрации по
 * полям, содержащим число ({@link java.lang.Integer}).
 *
 */
public class IntegerConditionFactory implements IConditionFactory {
    public ConditionPanel getConditionPanel(SearchCondition cond) {
        return new IntegerConditionPanel(cond);
    }

    public IFieldTypeCondition getFieldTypeCondition() {
        return new IntegerFieldTypeCondition();
    }

    /**
     * The match is exact and case-sensitive, so "integer" or null gives false.
     */
    public boolean isApplicable(String fieldTypeName) {
        return "Integer".equals(fieldTypeName);
    }
}
