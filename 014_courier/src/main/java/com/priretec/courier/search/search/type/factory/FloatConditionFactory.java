/*
 * Supplies the panel and the search condition for fields of type "Float". Each getter creates a
 * new object on every call, so separate conditions share no state.
 */
package com.priretec.courier.search.search.type.factory;

import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.IFieldTypeCondition;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.type.FloatFieldTypeCondition;
import com.priretec.courier.search.search.view.FloatConditionPanel;

/**
 * Класс, основанный на {@link com.priretec.courier.search.search.type.factory.IConditionFactory} создающий экземпляры классов для фильтрации по
 * полям, содержащим числа({@link java.lang.Float}).
 *
 */
public class FloatConditionFactory implements IConditionFactory {
    public ConditionPanel getConditionPanel(SearchCondition cond) {
        return new FloatConditionPanel(cond);
    }

    public IFieldTypeCondition getFieldTypeCondition() {
        return new FloatFieldTypeCondition();
    }

    /**
     * The match is exact and case-sensitive, so "float" or null gives false and is not handled
     * here.
     */
    public boolean isApplicable(String fieldTypeName) {
        return "Float".equals(fieldTypeName);
    }
}
