/*
 * Supplies the date panel and the plain date condition for fields of type "Date". Each getter
 * creates a new object on every call, so separate conditions share no state.
 */
package com.priretec.courier.search.search.type.factory;

import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.IFieldTypeCondition;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.type.DateFieldTypeCondition;
import com.priretec.courier.search.search.view.DateConditionPanel;

/**
 * Класс, основанный на {@link com.priretec.courier.search.search.type.factory.IConditionFactory} создающий экземпляры классов для фильтрации по
 * полям, содержащим дату({@link java.util.Date}).
 *
 */
public class DateConditionFactory implements IConditionFactory {
    public ConditionPanel getConditionPanel(SearchCondition cond) {
        return new DateConditionPanel(cond);
    }

    public IFieldTypeCondition getFieldTypeCondition() {
        return new DateFieldTypeCondition();
    }

    /**
     * The match is exact, so "RecieveDate" and "SentDate" do not match here.
     */
    public boolean isApplicable(String fieldTypeName) {
        return "Date".equals(fieldTypeName);
    }
}
