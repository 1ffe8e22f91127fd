package com.priretec.courier.search.search.type.factory;

import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.IFieldTypeCondition;
import com.priretec.courier.search.search.SearchCondition;

/**
 * Интерфейс, описывающий методы фабрики, создающей классы для формирования условий для поиска по {@link SearchCondition} и {@link ConditionPanel ConditionPanel'ям}
 *
 */
public interface IConditionFactory {
    /**
     * Builds the editing panel bound to the given condition.
     */
    ConditionPanel getConditionPanel(SearchCondition cond);

    /**
     * Selects the factory for a field type name.
     */
    boolean isApplicable(String fieldTypeName);

    /**
     * Builds the condition that produces SQL for this type.
     */
    IFieldTypeCondition getFieldTypeCondition();
}
