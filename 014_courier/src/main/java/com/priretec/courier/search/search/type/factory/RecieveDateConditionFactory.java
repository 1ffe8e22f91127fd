/*
 * Supplies conditions for fields of type "RecieveDate". It reuses the plain date panel but pairs
 * it with the receive-date condition. Each getter creates a new object on every call.
 */
package com.priretec.courier.search.search.type.factory;

import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.IFieldTypeCondition;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.type.RecieveDateFieldTypeCondition;
import com.priretec.courier.search.search.view.DateConditionPanel;

/**
 * Класс, основанный на {@link com.priretec.courier.search.search.type.factory.IConditionFactory} создающий экземпляры классов для фильтрации по
 * полям, содержащим дату приема документа ({@link java.util.Date}).
 *
 */
public class RecieveDateConditionFactory implements IConditionFactory {
    public ConditionPanel getConditionPanel(SearchCondition cond) {
        return new DateConditionPanel(cond);
    }

    /**
     * Only the condition differs from DateConditionFactory. The panel class is the same one.
     */
    public IFieldTypeCondition getFieldTypeCondition() {
        return new RecieveDateFieldTypeCondition();
    }

    /**
     * The match is exact and case-sensitive, spelling included, so "ReceiveDate" does not match.
     */
    public boolean isApplicable(String fieldTypeName) {
        return "RecieveDate".equals(fieldTypeName);
    }
}
