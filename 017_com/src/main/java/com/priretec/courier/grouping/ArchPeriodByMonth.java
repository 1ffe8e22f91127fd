/*
 * Archive period of one calendar month. init widens any Date to the month's first and last
 * instant, getCondition turns the month into an SQL filter fragment in yyyyMM form, and toString
 * shows the year and month name. The string constructor reads the same yyyyMM form.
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
 * По архивному периоду (месяц)
 */
@RegItemDefinition(queryPrefix = "SubArchPeriod")
public class ArchPeriodByMonth extends ArchPeriod {

    /**
     * ID
     */
    public static final String ARCHPERIODBYMONTHID = "MONTH";

    private static final String SHOW_MONTH_PATTERN = "yyyy MMMM";
    private static final String SIMPLE_DF = "yyyyMM";

    /**
     * Конструктор
     */
    public ArchPeriodByMonth() {
    }
    /**
     * Конструктор
     */
    public ArchPeriodByMonth(Date d) {
        super(d);
    }
    /**
     * Конструктор
     */
    public ArchPeriodByMonth(String dateString, int docs) throws ParseException {
        super(new SimpleDateFormat(SIMPLE_DF).parse(dateString), docs);
    }

    @Override
    protected void init(Date date, int docCount) {
        setDocCount(docCount);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);

        // Clearing the time fields makes dateFrom midnight of day 1. dateTo is the next month's
        // first instant minus one millisecond. Month 11 plus one rolls into January of the next
        // year because the calendar is lenient.
        cal.clear();
        cal.set(year, month, 1);
        dateFrom = cal.getTime();
        cal.set(year, month + 1, 1);
        cal.add(Calendar.MILLISECOND, -1);
        dateTo = cal.getTime();

        strID = ARCHPERIODBYMONTHID;
    }

    public String getCondition() {
        DBMS dbms = Session.getCoreManager().getDBMS();
        // The stored MonthCondition text must end where the quoted yyyyMM value can follow it
        // directly.
        StringBuffer query = new StringBuffer(" AND ").append(dbms.getQuery("ArchPeriod.MonthCondition"));
        //поставим значение даты с
        query.append("'").append(new SimpleDateFormat(SIMPLE_DF).format(dateFrom)).append("'");
        return query.toString();
    }

    protected String getShowPattern() {
        return SHOW_MONTH_PATTERN;
    }

}
