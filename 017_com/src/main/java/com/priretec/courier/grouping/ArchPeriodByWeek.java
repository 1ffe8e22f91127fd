/*
 * Archive period of one week. init takes its bounds from a WeekPeriod built around the given Date,
 * getCondition fills both bounds into an SQL template, and toString shows the week number within
 * the month plus the month and year. DAY_F is one static formatter shared by parsing and condition
 * building.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.app.Session;
import com.priretec.util.DBMS;
import com.priretec.util.db.annotation.RegItemDefinition;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * По архивному периоду (неделя)
 */
@RegItemDefinition(queryPrefix = "SubArchPeriod")
public class ArchPeriodByWeek extends ArchPeriod {

    /**
     * ID
     */
    public static final String ARCHPERIODBYWEEKID = "WEEK";

    private static final String SHOW_WEEK_PATTERN = "W 'Неделя' MMMM yyyy";
    private static SimpleDateFormat DAY_F = new SimpleDateFormat(ArchPeriodByDay.REVERCE_DAY_PATTERN);

    /**
     * Конструктор
     */
    public ArchPeriodByWeek() {
    }
    /**
     * Конструктор
     */
    public ArchPeriodByWeek(Date d) {
        super(d);
    }
    /**
     * Конструктор
     */
    public ArchPeriodByWeek(String dateString, int docs) throws ParseException {
        super(DAY_F.parse(dateString), docs);
    }

    @Override
    protected void init(Date date, int docCount) {
        setDocCount(docCount);
        com.priretec.util.calendar.WeekPeriod period = new com.priretec.util.calendar.WeekPeriod(date);
        dateFrom = period.getDateFrom();
        dateTo = period.getDateTo();
        strID = ARCHPERIODBYWEEKID;
    }

    public String getCondition() {
        DBMS dbms = Session.getCoreManager().getDBMS();
        String queryPattern = dbms.getQuery("ArchPeriod.WeekCondition");

        //попробуем вытащить имя переменной и вставить на это место дату

        int b =  queryPattern.indexOf('{');
        // The template needs two brace pairs: text inside the first is replaced by dateFrom and
        // text inside the second by dateTo, both as yyyy.MM.dd, with no quotes added. For "x >=
        // {a} AND x <= {b}" the result is " AND x >= " + from + " AND x <= " + to. With fewer
        // braces, indexOf returns -1 and substring throws.
        int e = queryPattern.indexOf('}');
        StringBuffer query = new StringBuffer(" AND ").append(queryPattern.substring(0, b));
        query.append(DAY_F.format(dateFrom));

        b =  queryPattern.indexOf('{', e);
        query.append(queryPattern.substring(e + 1, b));

        e = queryPattern.indexOf('}', b);
        query.append(DAY_F.format(dateTo));

        query.append(queryPattern.substring(e + 1));
        return query.toString();
    }

    protected String getShowPattern() {
        return SHOW_WEEK_PATTERN;
    }
}
