/*
 * Supplies conditions for fields of type "SentDate". It reuses the plain date panel with the
 * send-date condition, and each getter creates a new object on every call.
 */
package com.priretec.courier.search.search.type.factory;

import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.IFieldTypeCondition;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.type.SendDateFieldTypeCondition;
import com.priretec.courier.search.search.view.DateConditionPanel;

/**
 * Класс, основанный на {@link com.priretec.courier.search.search.type.factory.IConditionFactory} создающий экземпляры классов для фильтрации по
 * полям, содержащим дату посылки документа    ({@link java.util.Date}).
 *
 */
public class SentDateConditionFactory implements IConditionFactory {
    public ConditionPanel getConditionPanel(SearchCondition cond) {
        return new DateConditionPanel(cond);
    }

    /**
     * The accepted name is "SentDate", while the class created is the SendDate condition. Its
     * constructor also passes "SentDate" as the field type.
     */
    public IFieldTypeCondition getFieldTypeCondition() {
        return new SendDateFieldTypeCondition();
    }

    /**
     * The match is exact and case-sensitive, so null or "sentdate" gives false.
     */
    public boolean isApplicable(String fieldTypeName) {
        return "SentDate".equals(fieldTypeName);
    }
}
