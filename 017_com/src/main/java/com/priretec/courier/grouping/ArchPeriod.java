package com.priretec.courier.grouping;

import com.priretec.util.DBMSObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * Период, в который попадают архивированные документы. Только на чтение.
 */
public abstract class ArchPeriod extends DBMSObject implements IGroupingCondition {
    /**
     * Период, дата от
     */
    protected Date dateFrom;

    /**
     * Период, дата до
     */
    protected Date dateTo;

    /**
     * ID периода
     */
    protected String strID;

    /**
     * Количество документов в папке
     */
    protected transient int docs;

    /**
     * Transient, so it is null after deserialization and is rebuilt on demand by
     * getShowDateFormat.
     */
    protected transient SimpleDateFormat show_df;

    /**
     * Конструктор
     */
    public ArchPeriod() {
    }

    /**
     * Конструктор
     */
    public ArchPeriod(Date date) {
        this(date, 0);
    }
    /**
     * Конструктор
     */
    public ArchPeriod(Date date, int docs) {
        // init is abstract and runs before the subclass constructor body and its instance field
        // initializers. Implementations may rely only on static members and the arguments.
        init(date, docs);
    }

    /**
     * Установка всех свойств периода
     */
    protected abstract void init(Date date, int docs);

    /**
     * Возвращает дату начала интервала.
     */
    public Date getDateFrom() {
        return dateFrom;
    }
    /**
     * Возвращает дату конца интервала.
     */
    public Date getDateTo() {
        return dateTo;
    }
    /**
     * Возвращает кол-во документов по данному условию
     */
    public int getDocCount() { return docs; }
    /**
     * Устанавливает кол-во документов по данному условию
     */
    public void setDocCount(int docs) { this.docs = docs; }

    public String getStrID() {
        return strID;
    }

    public boolean equals(Object otherObj) {
        boolean result = false;
        if (otherObj instanceof ArchPeriod) {
            ArchPeriod otherArchPeriod = (ArchPeriod) otherObj;
            // Two periods are equal only when their kinds (strID) match and they render to the
            // same display text. A week period renders by week-of-month, so two dates in the same
            // displayed week compare equal. strID must be set on both objects, which happens in
            // init.
            result = otherArchPeriod.strID.equals(strID) && toString().equals(otherArchPeriod.toString());
        }
        return result;
    }

    public int hashCode() {
        // Built from the same parts as equals: the kind (strID) and the display text.
        return 31 * Objects.hashCode(strID) + (getDateFrom() == null ? 0 : toString().hashCode());
    }

    public String toString() {
        return getShowDateFormat().format(getDateFrom());
    }

    public int compareTo(ArchPeriod other) {
         // Orders by start date. A null argument counts as equal.
         return (other != null) ? getDateFrom().compareTo(other.getDateFrom()) : 0;
    }

    private SimpleDateFormat getShowDateFormat() {
        if (show_df == null) {
            // Built lazily from the subclass pattern, because the field is transient and may be
            // null.
            show_df = new SimpleDateFormat(getShowPattern());
        }
        return show_df;
    }

    protected abstract String getShowPattern();

    public int compareTo(IGroupingCondition other) {
         // The argument must be an ArchPeriod, or the cast throws ClassCastException.
         return (other != null) ? getDateFrom().compareTo(((ArchPeriod) other).getDateFrom()) : 0;
    }
}
