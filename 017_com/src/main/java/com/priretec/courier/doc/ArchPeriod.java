/*
 * Models a one-year archive period, from the first instant of a year to its last second, tagged
 * with the type id "YEAR". init computes dateFrom and dateTo and is overridden by the day and
 * month subclasses, together with getCondition and getShowPattern. add() inserts the period with a
 * new id from a database counter and then notifies the static listener list. Equality, toString
 * and compareTo all rely on the display text produced by the subclass pattern.
 */
package com.priretec.courier.doc;

import com.priretec.courier.app.DBCounterFactory;
import com.priretec.courier.doc.event.ArchPeriodChangeListener;
import com.priretec.util.DBMSObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Задает период архивация документов
 */
public class ArchPeriod extends DBMSObject implements IGroupingCondition, Comparable {

    /**
     * Период - год
     */
    public static final String ARCHPERIODBYYEARID = "YEAR";

    /**
     * Период - месяц
     */
    public static final String ARCHPERIODBYMONTHID = "MONTH";

    /**
     * Период - неделя
     */
    public static final String ARCHPERIODBYWEEKID = "WEEK";

    /**
     * Период - день
     */
    public static final String ARCHPERIODBYDAYID = "DAY";

    /**
     * Cache for this class object, filled by the static block below and used by
     * getArchPeriodByDate.
     */
    static Class archPeriodClass;

    static {
        Class c = archPeriodClass;
        if (c == null) {
            try {
                c = Class.forName("com.priretec.courier.doc.ArchPeriod");
            }
            catch (ClassNotFoundException e) {
                // Unlike the loaders in the other classes, this keeps only the message of the
                // ClassNotFoundException, not the exception as cause.
                throw new NoClassDefFoundError(e.getMessage());
            }
            archPeriodClass = c;
        }
        registerQueryPrefix(c, "ArchPeriod", true);
    }

    /**
     * Возвращает объект архивного периода по дате
     *
     * @param d дата
     * @return объект архивного периода
     * @throws SQLException при ошибке доступа к БД
     */
    public static ArchPeriod getArchPeriodByDate(Date d) throws SQLException {
        // The "ByDate" lookup takes the date as a Timestamp plus the period type; here the type is
        // always "YEAR".
        Object[] arg = new Object[2];
        arg[0] = new Timestamp(d.getTime());
        arg[1] = ARCHPERIODBYYEARID;
        return (ArchPeriod) getDBMSObject(archPeriodClass, "ByDate", arg);
    }

    private static final String SHOW_YEAR_PATTERN = "yyyy 'год'";

    /**
     * Формат отображения периода
     */
    protected transient SimpleDateFormat show_df;

    /**
     * Four-digit year format used both to parse the string constructor's argument and to build the
     * condition text.
     */
    private static SimpleDateFormat SIMPLE_DF = new SimpleDateFormat("yyyy");

    protected Date dateFrom;
    protected Date dateTo;
    protected String strID;

    /**
     * Количество документов, попавших под условие по этому периоду
     */
    protected transient int docs;

    /**
     * Создает новый объект
     */
    public ArchPeriod() {
    }

    /**
     * @param d
     *            дата
     */
    public ArchPeriod(Date d) {
        // init is overridable and runs during construction, so a subclass init must not rely on
        // that subclass's own instance fields.
        init(d);
    }

    /**
     * @param date
     *            дата
     * @param docs
     *            количество документов
     */
    public ArchPeriod(Date date, int docs) {
        this.docs = docs;
        init(date);
    }

    /**
     * @param dateString
     *            строка с датой
     * @param docs
     *            количество документов
     * @exception ParseException
     *                при ошибке преобразования даты
     */
    public ArchPeriod(String dateString, int docs) throws ParseException {
        this.docs = docs;
        // Parses a year string such as "YYYY"; only the year of the result matters, because init
        // drops the other fields.
        init(SIMPLE_DF.parse(dateString));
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
        // Clearing all fields zeroes the time of day, so dateFrom falls at midnight on January 1.
        cal.clear();
        // год-месяц-день
        cal.set(year, 0, 1);
        dateFrom = cal.getTime();
        // Moving to January 1 of the next year and stepping back one second gives December 31,
        // 23:59:59 of year Y.
        cal.set(Calendar.YEAR, year + 1);
        cal.add(Calendar.SECOND, -1);
        dateTo = cal.getTime();
        strID = ARCHPERIODBYYEARID;
    }

    public void add() throws SQLException {
        // The id is taken from the "ArchPeriodID" counter before the insert and is stored in dbID
        // even if the insert later fails.
        dbID = DBCounterFactory.getInstance().getNextValue(getDBMS(), "ArchPeriodID");
        db.lockConnection();
        try {
            PreparedStatement stmt = db.getStatement("ArchPeriod.add");
            try {
                // The parameter order is from, to, type id, then id, matching the "ArchPeriod.add"
                // statement.
                stmt.setTimestamp(1, new Timestamp(dateFrom.getTime()));
                stmt.setTimestamp(2, new Timestamp(dateTo.getTime()));
                stmt.setString(3, strID);
                stmt.setInt(4, dbID);
                stmt.executeUpdate();
            }
            finally {
                // The statement is recycled and the connection released in nested finally blocks,
                // so both happen on failure too.
                db.recycle(stmt);
            }
        }
        finally {
            db.releaseConnection();
        }
        // Listeners are notified only after the insert succeeds; an SQLException propagates before
        // this line.
        fireArchPeriodAdded(this);
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public String getCondition() {
        // Appends the quoted year to the "ArchPeriod.YearCondition" query text, giving a fragment
        // that ends in 'YYYY'.
        StringBuffer query = new StringBuffer(db.getQuery("ArchPeriod.YearCondition"));
        query.append("'").append(SIMPLE_DF.format(dateFrom)).append("'");
        return query.toString();
    }

    public int getDocCount() {
        return docs;
    }

    public void setDocCount(int docs) {
        this.docs = docs;
    }

    public boolean equals(Object otherObj) {
    boolean result = false;
    if (otherObj instanceof ArchPeriod) {
      ArchPeriod otherArchPeriod = (ArchPeriod)otherObj;
      // Two periods are equal when they have the same type id and the same display text, so day,
      // month and year periods that start on the same date stay distinct.
      result = otherArchPeriod.strID.equals(strID) &&
               toString().equals(otherArchPeriod.toString());
    }
    return result;
  }

    public String toString() {
        return getShowDateFormat().format(dateFrom);
    }

    private SimpleDateFormat getShowDateFormat() {
        // Created lazily because it is transient and therefore absent after deserialisation; the
        // pattern comes from the subclass override.
        if (show_df == null) {
            show_df = new SimpleDateFormat(getShowPattern());
        }
        return show_df;
    }

    protected String getShowPattern() {
        return SHOW_YEAR_PATTERN;
    }

    /**
     * Слушатели добавления архивных периодов
     */
    protected static List listenerList = new ArrayList();

    public static void addArchPeriodChangeListener(ArchPeriodChangeListener l) {
        listenerList.add(l);
    }

    public static void removeArchPeriodChangeListener(ArchPeriodChangeListener l) {
        listenerList.remove(l);
    }

    public static void fireArchPeriodAdded(ArchPeriod period) {
        for (Iterator it = listenerList.iterator(); it.hasNext();) {
            ArchPeriodChangeListener archPeriodChangeListener = (ArchPeriodChangeListener) it.next();
            archPeriodChangeListener.archPeriodAdded(period);
        }
    }

    public int compareTo(Object o) {
        // Compares display strings, so the ordering is textual; for day periods in dd.MM.yyyy, the
        // day number is compared first. A null argument sorts before this object.
        return o != null ? toString().compareTo(o.toString()) : 1;
    }
}
