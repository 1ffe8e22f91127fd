package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <code>SentPacketDateFieldTypeCondition</code> родительский класс для работы с полями дат в пакетах(SentPacket).
 * <p/>
 */
abstract class SentPacketDateFieldTypeCondition extends DateFieldTypeCondition {

    SentPacketDateFieldTypeCondition(String fieldType) {
        super(fieldType);
    }


    /**
     * Добавление условия на поле вида "таблица.поле"
     *
     * @param sb        строка с условиями
     * @param cList     список условий
     * @param fieldName поле в бд
     */
    protected void appendFieldCondition(StringBuilder sb, List<IComparator> cList, String fieldName) {
        // split takes a regex, so the dot must be escaped. With "." every character is a separator
        // and the array comes out empty. "DOC.SENT" gives table DOC and field SENT.
        String[] names = fieldName.split("\\.");
        // Any segment after the second is dropped: "a.b.c" uses a and b. A name without a dot is
        // rejected.
        if (names.length > 1) {
            Map<String, String> params = new HashMap<String, String>(3);
            String queryName = "SearchCondition.existsSentPacket";
            String queryPrefix = "SearchCondition.nocast.";
            // указываем значения таблицы и поля в таблице для подстановки
            params.put("table", names[0]);
            params.put("field", names[1]);
            appendQuery(sb, cList, params, queryName, queryPrefix);
        } else {
            throw new UnsupportedOperationException("Нет поддержки запросов для поля " + fieldName);
        }
    }

    /**
     * Добавляем значение pstm
     *
     * @param stmt  {@link PreparedStatement}
     * @param index индекс для прамметра
     * @param value значение
     * @throws SQLException исключение
     */
    protected void putDate(PreparedStatement stmt, int index, Date value) throws SQLException {
        // Binds the full millisecond time, so the time of day is kept. A null value becomes a
        // typed TIMESTAMP null.
        if (value != null) {
            stmt.setTimestamp(index, new Timestamp(value.getTime()));
        } else {
            stmt.setNull(index, Types.TIMESTAMP);
        }
    }
}
