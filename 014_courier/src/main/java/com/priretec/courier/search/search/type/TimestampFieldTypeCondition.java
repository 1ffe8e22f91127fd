/*
 * Binds full timestamps for the "Timestamp" field type and names the Timestamp* queries. Values
 * are shown as day.month.year followed by 24-hour time.
 */
package com.priretec.courier.search.search.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

/**
 * Класс, содержащий условие для фильтрации по полю с меткой времени.
 *  
 */
public class TimestampFieldTypeCondition extends DateFieldTypeCondition {

    /**
     * The BETWEEN query sits in the second slot, where number conditions keep EQ, and the fourth
     * slot is null.
     */
    final FieldTypeQuery TIMESTAMP_TYPE = new FieldTypeQuery("TimestampLT", "TimestampBETWEEN", "TimestampGT", null);

    public TimestampFieldTypeCondition() {
        super("Timestamp");
    }

    @Override
    protected FieldTypeQuery getFieldTypeQuery() {
        return TIMESTAMP_TYPE;
    }

    public String getFormatPattern() {
        return "dd.MM.yyyy HH:mm:ss";
    }

    /**
     * Binds date at index and date plus one calendar day at index + 1, then returns index + 2, so
     * a moment at 10:00 ends the range at 10:00 the next day. The day is added in the default time
     * zone, and month ends roll over.
     */
    protected int putBetweenDate(PreparedStatement stmt, int index, Date date) throws SQLException {
        int result = index;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, 1);

        stmt.setTimestamp(result++, new Timestamp(date.getTime()));
        stmt.setTimestamp(result++, new Timestamp(cal.getTimeInMillis()));

        return result;
    }

    /**
     * A null value is bound as an SQL NULL of type TIMESTAMP.
     */
    protected void putDate(PreparedStatement stmt, int index, Date value) throws SQLException {
        if(value != null){
            stmt.setTimestamp(index, new Timestamp(value.getTime()));
        } else {
            stmt.setNull(index, Types.TIMESTAMP);
        }
    }
}
