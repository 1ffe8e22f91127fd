package com.priretec.courier.search.search.type.factory;

import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.IFieldTypeCondition;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.type.RecievePacketFieldTypeCondition;
import com.priretec.courier.search.search.view.DocPacketConditionPanel;

/**
 * Класс, основанный на {@link com.priretec.courier.search.search.type.factory.IConditionFactory} создающий экземпляры классов для фильтрации по
 * полям, содержащим пакет в котором был получен документ.
 *
 */
public class RecievePacketConditionFactory implements IConditionFactory {
    public ConditionPanel getConditionPanel(SearchCondition cond) {
        return new DocPacketConditionPanel(cond);
    }

    /**
     * The table and field are fixed inside the condition.
     */
    public IFieldTypeCondition getFieldTypeCondition() {
        return new RecievePacketFieldTypeCondition();
    }

    /**
     * Case-sensitive exact match. The panel class is shared with "SentPacket".
     */
    public boolean isApplicable(String fieldTypeName) {
        return "RecievePacket".equals(fieldTypeName);
    }
}
