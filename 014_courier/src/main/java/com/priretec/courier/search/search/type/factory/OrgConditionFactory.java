/*
 * Supplies the organisation panel and condition for three field type names. Each getter creates a
 * new object on every call, so separate conditions share no state.
 */
package com.priretec.courier.search.search.type.factory;

import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.IFieldTypeCondition;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.type.OrgFieldTypeCondition;
import com.priretec.courier.search.search.view.OrgConditionPanel;

/**
 * Класс, основанный на {@link com.priretec.courier.search.search.type.factory.IConditionFactory} создающий экземпляры классов для фильтрации по
 * полям, содержащим организацию.
 *
 */
public class OrgConditionFactory implements IConditionFactory {
    public ConditionPanel getConditionPanel(SearchCondition cond) {
        return new OrgConditionPanel(cond);
    }

    /**
     * The condition is the same for all three names, and its field type is always "Org".
     */
    public IFieldTypeCondition getFieldTypeCondition() {
        return new OrgFieldTypeCondition();
    }

    /**
     * Accepts "Org", "LocalOrg" or "ExternalOrg" exactly. Any other spelling, or null, gives
     * false.
     */
    public boolean isApplicable(String fieldTypeName) {
        return "Org".equals(fieldTypeName) || "LocalOrg".equals(fieldTypeName) || "ExternalOrg".equals(fieldTypeName);      
    }
}
