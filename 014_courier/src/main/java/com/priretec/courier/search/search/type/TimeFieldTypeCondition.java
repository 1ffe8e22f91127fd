/*
 * Binds time-of-day values for the "Time" field type, shows them with the 24-hour "HH:mm:ss"
 * pattern and names the Time* queries.
 */
package com.priretec.courier.search.search.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

/**
 * Класс, содержащий условие для фильтрации по полю со временем.
 *  
 */
public class TimeFieldTypeCondition extends DateFieldTypeCondition {

    /**
     * Number conditions put their EQ query in the second slot, but here that slot holds
     * TimeBETWEEN, and the fourth slot is null.
     */
    final FieldTypeQuery TIME_TYPE = new FieldTypeQuery("TimeLT", "TimeBETWEEN", "TimeGT", null);

    public TimeFieldTypeCondition() {
        super("Time");
    }

    @Override
    protected FieldTypeQuery getFieldTypeQuery() {
        return TIME_TYPE;
    }

    public String getFormatPattern() {
        return "HH:mm:ss";
    }

    /**
     * Binds the moment at index and the same moment one calendar day later at index + 1, then
     * returns index + 2. For example, index 3 fills 3 and 4 and returns 5. The date must not be
     * null.
     */
    protected int putBetweenDate(PreparedStatement stmt, int index, Date date) throws SQLException {
        int result = index;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, 1);

        stmt.setTime(result++, new Time(date.getTime()));
        stmt.setTime(result++, new Time(cal.getTimeInMillis()));

        return result;
    }

    /**
     * A null value is bound as an SQL NULL of type TIME.
     */
    protected void putDate(PreparedStatement stmt, int index, Date value) throws SQLException {
        if(value != null){
            stmt.setTime(index, new Time(value.getTime()));
        } else {
            stmt.setNull(index, Types.TIME);
        }
    }
}
