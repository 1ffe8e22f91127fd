/*
 * Archive period of one calendar day. init widens any Date to that day's bounds, getCondition
 * turns the day into an SQL filter fragment, and toString shows it as dd.MM.yyyy. init runs from
 * the ArchPeriod constructor, so dateFrom, dateTo and strID are set before any other call.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.app.Session;
import com.priretec.util.DBMS;
import com.priretec.util.db.annotation.RegItemDefinition;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * По архивному периоду (день)
 */
@RegItemDefinition(queryPrefix = "SubArchPeriod")
public class ArchPeriodByDay extends ArchPeriod {

    /**
     * ID
     */
    public static final String ARCHPERIODBYDAYID = "DAY";

    private static final String SHOW_DAY_PATTERN = "dd.MM.yyyy";
    /**
     * Package-visible so ArchPeriodByWeek formats its dates the same way. The string constructor
     * and getCondition both use this form.
     */
    final static String REVERCE_DAY_PATTERN = "yyyy.MM.dd";

    /**
     * Конструктор
     */
    public ArchPeriodByDay() {
    }
    /**
     * Конструктор
     */
    public ArchPeriodByDay(Date d) {
        super(d);
    }
    /**
     * Конструктор
     */
    public ArchPeriodByDay(String dateString, int docs) throws ParseException {
        super(new SimpleDateFormat(REVERCE_DAY_PATTERN).parse(dateString), docs);
    }

    @Override
    protected void init(Date d, int docCount) {
        setDocCount(docCount);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);

        // clear() zeroes the time fields, so a time of 14:30 gives a dateFrom of 00:00:00.000 on
        // the same day. dateTo keeps those zero milliseconds and ends at 23:59:59.
        cal.clear();
        cal.set(year, month, date);
        dateFrom = cal.getTime();
        cal.set(Calendar.HOUR, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        dateTo = cal.getTime();

        strID = ARCHPERIODBYDAYID;
    }

    public String getCondition() {
        DBMS dbms = Session.getCoreManager().getDBMS();
        // Only dateFrom is quoted and appended, so the stored DayCondition text must end where
        // that yyyy.MM.dd literal can follow directly.
        StringBuffer query = new StringBuffer(" AND ").append(dbms.getQuery("ArchPeriod.DayCondition"));
        //поставим значение даты с
        query.append("'").append(new SimpleDateFormat(REVERCE_DAY_PATTERN).format(dateFrom)).append("'");
        return query.toString();
    }

    protected String getShowPattern() {
        return SHOW_DAY_PATTERN;
    }
}
