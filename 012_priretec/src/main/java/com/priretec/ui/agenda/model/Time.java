/*
 * Holds a time of day as an hour and a minute, with no date or zone attached. It orders, hashes
 * and compares by these two fields. It reaches text through toCalendar, which puts the time on the
 * earliest date the calendar allows, so that only the hour and minute carry meaning. Values are
 * stored as given, with no range check.
 */
package com.priretec.ui.agenda.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Time
  implements Cloneable, Comparable<Time>, Serializable
{
  public static final String PATTERN = "HH:mm";
  public static final DateFormat FORMAT = new SimpleDateFormat(PATTERN);

  private static final long serialVersionUID = 8699526861320534043L;

  private int hour;
  private int minute;

  public Time()
  {
    // A null date leaves both fields at zero, giving midnight.
    this(null);
  }

  public Time(Date date) {
    if (date != null) {
      // Hour and minute are read in the default time zone, on the 24-hour clock.
      Calendar c = Calendar.getInstance();
      c.setTime(date);
      hour = c.get(Calendar.HOUR_OF_DAY);
      minute = c.get(Calendar.MINUTE);
    }
  }

  public Time(int hour, int minute) {
    this.hour = hour;
    this.minute = minute;
  }

  public Object clone()
  {
    Time t = null;
    try {
      t = (Time)super.clone();

      t.hour = hour;
      t.minute = minute;
    }
    catch (CloneNotSupportedException ignore)
    {
    }
    return t;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    Time t = (Time)o;

    return (hour == t.hour) && (minute == t.minute);
  }

  public int hashCode()
  {
    int result = hour;
    // Example: 10:15 hashes to 31 * 10 + 15 = 325.
    result = 31 * result + minute;
    return result;
  }

  public String toString() {
    // Formatting goes through a Calendar, which is lenient by default, so an out-of-range value
    // rolls over: hour 25 with minute 0 prints as 01:00.
    return FORMAT.format(toDate());
  }

  public int compareTo(Time t) {
    // Hours decide first and minutes only on a tie: 09:30 against 10:15 gives -1, and 10:15
    // against 10:05 gives 10.
    int result = hour - t.hour;
    return result == 0 ? minute - t.minute : result;
  }

  public int getHour() {
    return hour;
  }

  public void setHour(int hour) {
    this.hour = hour;
  }

  public int getMinute() {
    return minute;
  }

  public void setMinute(int minute) {
    this.minute = minute;
  }

  public Date toDate() {
    return toCalendar().getTime();
  }

  public Calendar toCalendar()
  {
    Calendar c = Calendar.getInstance();

    // earliest possible date, carrying only this hour and minute
    c.set(c.getActualMinimum(Calendar.YEAR), c.getActualMinimum(Calendar.MONTH), c.getActualMinimum(Calendar.DAY_OF_MONTH), 
      hour, minute, 
      c.getActualMinimum(Calendar.SECOND));
    // The six-argument set leaves the millisecond untouched; without this
    // the result keeps the current millisecond.
    c.set(Calendar.MILLISECOND, c.getActualMinimum(Calendar.MILLISECOND));

    return c;
  }
}
