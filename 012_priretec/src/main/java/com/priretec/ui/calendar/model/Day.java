/*
 * A calendar day held as day of month and zero-based month with no year, plus a day type kept as
 * bits in a BitSet that setType reduces to a single bit. XmlAttribute getters expose it to JAXB,
 * and the setters accept numbers or names resolved through a CalendarResourses for the default
 * locale. The static date helpers and setNext all share one Calendar and reset its time on every
 * call.
 */
package com.priretec.ui.calendar.model;

import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;

public class Day {
    /**
     * Shared by every instance and by the static helpers; each use sets its time before reading
     * fields.
     */
    private static Calendar        calendar  = Calendar.getInstance();
    private CalendarResourses      resourses = new CalendarResourses();
    private int                    day;
    private int                    month;
    private java.util.BitSet       type      = new java.util.BitSet(8);

    public Day() {
        // A new day carries only the NONE bit, which workDay counts as working and equals treats
        // as matching any type.
        type.set(CalendarResourses.NONE);
    }

    Day(Day d) {
        this();
        init(d);
    }

    public Day(Date date) {
        this();
        type.set(CalendarResourses.NONE);
        calendar.setTime(date);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.month = calendar.get(Calendar.MONTH);
    }

    @XmlAttribute
    public int getDay() {
        return day;
    }

    public void setDay(int d) {
        // Accepts 1 to 31 only; other values keep the old day, and the day is not checked against
        // the month's length.
        if ((d > 0) && (d < 32)) day = d;
    }

    @XmlAttribute(name = "intMonth")
    public int getMonth() {
        return month;
    }

    @XmlAttribute(name = "monthName")
    public String getMonthName() {
        // Indexes the 12 long month names with the zero-based month.
        return resourses.getLongMonthsName()[getMonth()];
    }

    public void setMonth(int m) {
        if ((m >= 0) && (m < 12)) month = m;
    }

    public void setMonthName(String month) {
        if (month != null) {
            month = month.trim().toLowerCase();

            // Text starting with a digit is read as a 1-based month, so "3" sets month 2; any
            // other text is looked up by name, and null or unknown names give -1, which setMonth
            // ignores.
            if ((month.length() > 0) && Character.isDigit(month.charAt(0))) {
                setMonth(Integer.parseInt(month) - 1);

                return;
            }
        }

        setMonth(resourses.getMonthIndex(month));
    }

    public String getTypeName() {
        return resourses.getDayTypesName()[getType()];
    }

    @XmlAttribute(name = "intType")
    public int getType() {
        // If several bits were set, the priority is HOLY_DAY, then OFF_DAY, then WORK_DAY, and
        // NONE when none of them is set.
        if (type.get(CalendarResourses.HOLY_DAY)) return CalendarResourses.HOLY_DAY;

        if (type.get(CalendarResourses.OFF_DAY)) return CalendarResourses.OFF_DAY;

        if (type.get(CalendarResourses.WORK_DAY)) return CalendarResourses.WORK_DAY;

        return CalendarResourses.NONE;
    }

    @XmlAttribute(name = "type")
    public String getTypeS() {
        return resourses.getDayTypes()[getType()];
    }

    public void setType(int tp) {
        if ((tp > CalendarResourses.NONE) && (tp < CalendarResourses.TYPE_LEN)) {
            // Xor with itself clears every bit, NONE included, before the single new bit is set;
            // NONE and out-of-range values are ignored, so setType never returns a day to NONE.
            type.xor(type);
            type.set(tp);
        }
    }

    public void setTypeS(String t) {
        setType(resourses.getTypeIndex(t));
    }

    public boolean workDay() {
        // Untyped days count as working days.
        if (type.get(CalendarResourses.WORK_DAY) ||
                type.get(CalendarResourses.NONE)) return true;

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Day) {
            if (day != ((Day) o).day) return false;

            if (month != ((Day) o).month) return false;

            // Types are compared only when neither side carries NONE, so an untyped 1.0 equals a
            // holiday typed 1.0.
            if (!type.get(CalendarResourses.NONE) &&
                    !((Day) o).type.get(CalendarResourses.NONE) &&
                    !type.equals(((Day) o).type)) return false;

            return true;
        }

        return false;
    }

    public String toString() {
        return (new StringBuilder()).append(day).append(".").append(month)
                                    .append(" ").append(getTypeS()).toString();
    }

    void setNext(Day d, int year) {
        // The lenient Calendar rolls over: day 31 of month 11 plus one gives day 1 of month 0. The
        // year decides whether February 28 is followed by the 29th.
        this.calendar.set(year, d.month, d.day + 1);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // The next day takes a copy of its predecessor's type.
        type = (java.util.BitSet) d.type.clone();
    }

    protected void init(Day d) {
        this.day = d.day;
        this.month = d.month;
        // Cloning keeps the two days from sharing one mutable BitSet.
        this.type = (java.util.BitSet) d.type.clone();
    }

    public static Integer getYear(Date date) {
        calendar.setTime(date);

        return new Integer(calendar.get(Calendar.YEAR));
    }

    public static int getWeekDay(Date date) {
        calendar.setTime(date);

        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static int getDay(Date date) {
        calendar.setTime(date);

        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getMonth(Date date) {
        calendar.setTime(date);

        return calendar.get(Calendar.MONTH);
    }

    public static int getYear(int year) {
        // Zero stands for the current year on the system clock.
        if (year == 0) {
            calendar.setTime(new Date());
            year = calendar.get(Calendar.YEAR);
        }

        return year;
    }
}
