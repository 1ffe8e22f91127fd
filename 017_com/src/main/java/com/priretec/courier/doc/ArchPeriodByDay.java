/*
 * Narrows the archive period to a single calendar day, from midnight to 23:59:59, tagged with the
 * type id "DAY". It overrides init to keep year, month and day, builds its query condition from a
 * yyyy.MM.dd date string, and displays as dd.MM.yyyy. Database lookups and registration use the
 * "SubArchPeriod" prefix.
 */
package com.priretec.courier.doc;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Архивный период, представляющий собой день
 */
public class ArchPeriodByDay extends ArchPeriod {

    static {
        Class c = ArchPeriodByDay.archPeriodByDayClass;
        if (c == null) {
            c = loadClass("com.priretec.courier.doc.ArchPeriodByDay");
            archPeriodByDayClass = c;
        }
        // Registers the same "SubArchPeriod" prefix as the month subclass; the two are told apart
        // by the type id passed in queries.
        registerQueryPrefix(c, "SubArchPeriod", true);
    }

    /**
     * Возвращает объект архивного периода по дате
     *
     * @param d дата
     * @return объект архивного периода
     * @throws SQLException при ошибке доступа к БД
     */
    public static ArchPeriodByDay getArchPeriodByDay(Date d) throws SQLException {
        Object[] arg = new Object[2];
        arg[0] = new Timestamp(d.getTime());
        // Restricts the "ByDate" lookup to day periods.
        arg[1] = ARCHPERIODBYDAYID;
        return (ArchPeriodByDay) getDBMSObject(archPeriodByDayClass, "ByDate", arg);
    }

    private static final String SHOW_DAY_PATTERN = "dd.MM.yyyy";

    /**
     * Year-first pattern, used to parse the string constructor's argument and to write the
     * condition value, so text order matches date order.
     */
    static final String REVERCE_DAY_PATTERN = "yyyy.MM.dd";

    private static SimpleDateFormat REVERCE_DF = new SimpleDateFormat(REVERCE_DAY_PATTERN);

    /**
     * @param d
     *            дата
     */
    public ArchPeriodByDay(Date d) {
        super(d);
    }

    /**
     * Создает новый объект
     */
    public ArchPeriodByDay() {
        super();
    }

    /**
     * @param dayString
     *            строка с днем
     * @param docs
     *            количество документов
     * @exception ParseException
     *                при ошибке парсинга строки
     */
    public ArchPeriodByDay(String dayString, int docs) throws ParseException {
        super(REVERCE_DF.parse(dayString), docs);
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
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);
        // Clearing all fields before setting year, month and day drops the time, so dateFrom is
        // midnight of that day.
        cal.clear();
        // год-месяц-день
        cal.set(year, month, date);
        dateFrom = cal.getTime();
        // dateTo reuses the cleared calendar for the same day and sets only the time fields,
        // giving the last second of the day.
        cal.set(Calendar.HOUR, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        dateTo = cal.getTime();
        strID = ARCHPERIODBYDAYID;
    }

    public String getCondition() {
        // Appends the date quoted as 'yyyy.MM.dd' to the "ArchPeriod.DayCondition" query text.
        StringBuffer query = new StringBuffer(db.getQuery("ArchPeriod.DayCondition"));
        query.append("'").append(REVERCE_DF.format(dateFrom)).append("'");
        return query.toString();
    }

    protected String getShowPattern() {
        return SHOW_DAY_PATTERN;
    }

    static Class archPeriodByDayClass;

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
