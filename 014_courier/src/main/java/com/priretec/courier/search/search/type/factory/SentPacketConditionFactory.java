package com.priretec.courier.search.search.type.factory;

import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.IFieldTypeCondition;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.type.DestinationFieldTypeCondition;
import com.priretec.courier.search.search.view.DocPacketConditionPanel;

/**
 * Класс, основанный на {@link com.priretec.courier.search.search.type.factory.IConditionFactory} создающий экземпляры классов для фильтрации по
 * полям, содержащим пакет в котором был отправлен документ.
 *
 */
public class SentPacketConditionFactory implements IConditionFactory {
    public ConditionPanel getConditionPanel(SearchCondition cond) {
        return new DocPacketConditionPanel(cond);
    }

    /**
     * "SentPacket" is served by DestinationFieldTypeCondition, not by a class of its own name.
     */
    public IFieldTypeCondition getFieldTypeCondition() {
        return new DestinationFieldTypeCondition();
    }

    /**
     * Case-sensitive exact match. The panel class is shared with "RecievePacket".
     */
    public boolean isApplicable(String fieldTypeName) {
        return "SentPacket".equals(fieldTypeName);
    }
}
