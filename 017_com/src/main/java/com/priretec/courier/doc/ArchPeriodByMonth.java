/*
 * Narrows the archive period to one calendar month, from midnight on the 1st to the last second of
 * its final day, tagged with the type id "MONTH". It overrides init, builds its query condition
 * from a yyyyMM string, and displays the year with the full month name. Registration and lookups
 * share the "SubArchPeriod" prefix with the day subclass.
 */
package com.priretec.courier.doc;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Архивный период, представляющий собой месяц
 */
public class ArchPeriodByMonth extends ArchPeriod {

    static {
        Class c = ArchPeriodByMonth.archPeriodByMonthClass;
        if (c == null) {
            c = loadClass("com.priretec.courier.doc.ArchPeriodByMonth");
            archPeriodByMonthClass = c;
        }
        // The prefix is shared with ArchPeriodByDay; the "MONTH" type id separates the two kinds
        // in lookups.
        registerQueryPrefix(c, "SubArchPeriod", true);
    }

    /**
     * Возвращает объект архивного периода по дате
     *
     * @param d дата
     * @return объект архивного периода
     * @throws SQLException при ошибке доступа к БД
     */
    public static ArchPeriodByMonth getArchPeriodByMonth(Date d) throws SQLException {
        Object[] arg = new Object[2];
        arg[0] = new Timestamp(d.getTime());
        // Restricts the "ByDate" lookup to month periods.
        arg[1] = ARCHPERIODBYMONTHID;
        return (ArchPeriodByMonth) getDBMSObject(archPeriodByMonthClass, "ByDate", arg);
    }

    private static final String SHOW_MONTH_PATTERN = "yyyy MMMM";

    /**
     * This field hides the parent's year-only format, so month strings and conditions use yyyyMM,
     * such as "YYYYMM".
     */
    private static SimpleDateFormat SIMPLE_DF = new SimpleDateFormat("yyyyMM");

    /**
     * @param d
     *            дата
     */
    public ArchPeriodByMonth(Date d) {
        super(d);
    }

    /**
     * Создает новый объект
     */
    public ArchPeriodByMonth() {
        super();
    }

    /**
     * @param monthString
     *            строка
     * @param docs
     *            количество документов
     * @exception ParseException
     *                при ошибке преобразовании строки
     */
    public ArchPeriodByMonth(String monthString, int docs) throws ParseException {
        super(SIMPLE_DF.parse(monthString), docs);
    }

    /**
     * Иницализация полей класса
     *
     * @param d
     *            дата
     */
    protected void init(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // обнуляем все
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(cal.MONTH);
        cal.clear();
        // год-месяц-день
        cal.set(year, month, 1);
        dateFrom = cal.getTime();
        // Adding a month and subtracting one second gives the last second of the month; for
        // February this lands on the 28th or 29th as the calendar requires.
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.SECOND, -1);
        dateTo = cal.getTime();
        strID = ARCHPERIODBYMONTHID;
    }

    public String getCondition() {
        // Appends the quoted yyyyMM value to the "ArchPeriod.MonthCondition" query text.
        StringBuffer query = new StringBuffer(db.getQuery("ArchPeriod.MonthCondition"));
        query.append("'").append(SIMPLE_DF.format(dateFrom)).append("'");
        return query.toString();
    }

    protected String getShowPattern() {
        // "MMMM" prints the full month name, whose text depends on the default locale.
        return SHOW_MONTH_PATTERN;
    }

    static Class archPeriodByMonthClass;

    static Class loadClass(String className) {
      Class c = null;
      try {
        c = Class.forName(className);
      }
      catch (ClassNotFoundException ex) {
        NoClassDefFoundError error = new NoClassDefFoundError();
        error.initCause(ex);
        throw error;
      }
      return c;
    }

}
