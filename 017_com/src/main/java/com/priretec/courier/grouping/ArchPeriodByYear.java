/*
 * Archive period of one calendar year. init widens any Date to the whole year, getCondition
 * filters by the four-digit year, and toString shows that year followed by the word for year.
 * Unlike the day, week and month periods, its RegItemDefinition prefix is ArchPeriod.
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
 * По архивному периоду (год)
 */
@RegItemDefinition(queryPrefix = "ArchPeriod")
public class ArchPeriodByYear extends ArchPeriod {

    /**
     * ID
     */
    public static final String ARCHPERIODBYYEARID = "YEAR";

    private static final String SHOW_YEAR_PATTERN = "yyyy 'год'";
    private static final String SIMPLE_DF = "yyyy";

    /**
     * Конструктор
     */
    public ArchPeriodByYear() {
    }
    /**
     * Конструктор
     */
    public ArchPeriodByYear(Date date) {
        super(date);
    }
    /**
     * Конструктор
     */
    public ArchPeriodByYear(String dateString, int docs) throws ParseException {
        super(new SimpleDateFormat(SIMPLE_DF).parse(dateString), docs);
    }

    @Override
    protected void init(Date date, int docCount) {
        setDocCount(docCount);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);

        // After clear(), dateFrom is midnight of January 1. Moving the year forward by one and
        // stepping back one second leaves dateTo at 23:59:59 on December 31, with zero
        // milliseconds.
        cal.clear();
        cal.set(year, 0, 1);
        dateFrom = cal.getTime();
        cal.set(Calendar.YEAR, year + 1);
        cal.add(Calendar.SECOND, -1);
        dateTo = cal.getTime();

        strID = ArchPeriodByYear.ARCHPERIODBYYEARID;
    }

    protected String getShowPattern() {
        return SHOW_YEAR_PATTERN;
    }

    public String getCondition() {
        DBMS dbms = Session.getCoreManager().getDBMS();
        StringBuffer query = new StringBuffer(" AND ").append(dbms.getQuery("ArchPeriod.YearCondition"));
        //поставим значение даты с
        query.append('\'').append(new SimpleDateFormat(SIMPLE_DF).format(dateFrom)).append('\'');
        return query.toString();
    }

}
