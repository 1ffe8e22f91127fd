package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Класс, содержащий условие для фильтрации по пакету, в котором указанный документ был получен.
 *  
 */
public class RecievePacketFieldTypeCondition extends DocPacketFieldTypeCondition{
    public RecievePacketFieldTypeCondition() {
        super("RecievePacket");
    }

    @Override
    protected void appendFieldCondition(StringBuilder sb, List<IComparator> cList, String fieldName) {
        // The table and field are fixed to RECEIVEPACKET.FILENAME here, not taken from fieldName.
        // They are substituted into the named query.
        Map<String, String> params = new HashMap<String, String>(3);
        String queryName = "SearchCondition.existsRecievePacket";
        String queryPrefix = "SearchCondition.nocast.";

        // указываем значения таблицы и поля в таблице для подстановки
        params.put("table", "RECEIVEPACKET");
        params.put("field", "FILENAME");

        appendQuery(sb, cList, params, queryName, queryPrefix);
    }
}
