/*
 * Describes a repeating week that starts on a beginning date, holding one DailySchedule for each
 * day number that was set. Equality, ordering and hashing look only at the beginning, which lets
 * Agenda keep these in a sorted set and work out where each one ends. A schedule without a
 * beginning sorts before every dated one and equals any other undated one.
 */
package com.priretec.ui.agenda.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WeeklySchedule
  implements Cloneable, Comparable<WeeklySchedule>, Serializable
{
  public static final String BEGINNING_PATTERN = "dd.MM.yyyy";
  public static final DateFormat BEGINNING_FORMAT = new SimpleDateFormat(BEGINNING_PATTERN);

  private static final long serialVersionUID = -69766167739420251L;

  private Calendar beginning;

  /**
   * Keyed by the int passed as dayOfWeek; the value is not checked, and a day never set has no
   * entry.
   */
  private Map<Integer, DailySchedule> daily;

  public WeeklySchedule()
  {
    this(null);
  }

  public WeeklySchedule(Calendar beginning) {
    this.beginning = beginning;
    daily = new HashMap();
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    WeeklySchedule s = (WeeklySchedule)o;

    return compareTo(s) == 0;
  }

  public int hashCode()
  {
    return beginning != null ? beginning.hashCode() : 0;
  }

  public Object clone() {
    WeeklySchedule s = null;
    try {
      s = (WeeklySchedule)super.clone();

      s.beginning = (beginning == null ? null : (Calendar)beginning.clone());
      // The beginning and each daily schedule are cloned, so editing the copy's days leaves the
      // original alone.
      s.daily = new HashMap(daily.size());
      for (int day : daily.keySet())
        s.daily.put(Integer.valueOf(day), (DailySchedule)daily.get(Integer.valueOf(day)).clone());
    }
    catch (CloneNotSupportedException ignore)
    {
    }
    return s;
  }

  public String toString() {
    Date beginning = getBeginningDate();
    // An undated schedule prints as an empty string; otherwise the beginning is printed as
    // dd.MM.yyyy.
    return beginning == null ? "" : BEGINNING_FORMAT.format(beginning);
  }

  public int compareTo(WeeklySchedule s)
  {
    if ((beginning == null) && (s.beginning == null))
      return 0;
    if (beginning == null) {
      return -1;
    }
    if (s.beginning == null) {
      return 1;
    }
    // Calendars compare by their instant in milliseconds, so two beginnings on the same day but at
    // different times are neither equal nor duplicates in a sorted set.
    return beginning.compareTo(s.beginning);
  }

  public Calendar getBeginning() {
    return beginning;
  }

  public void setBeginning(Calendar beginning)
  {
    this.beginning = beginning;
  }

  public Date getBeginningDate() {
    return getBeginning() == null ? null : getBeginning().getTime();
  }

  public void setBeginningDate(Date beginning) {
    Calendar c = null;
    if (beginning != null) {
      // The date becomes a Calendar in the default time zone and locale; null clears the
      // beginning.
      c = Calendar.getInstance();
      c.setTime(beginning);
    }
    setBeginning(c);
  }

  public DailySchedule getDailySchedule(int dayOfWeek) {
    // Null when nothing was set for that day.
    return daily.get(Integer.valueOf(dayOfWeek));
  }

  public void setDailySchedule(int dayOfWeek, DailySchedule schedule) {
    daily.put(Integer.valueOf(dayOfWeek), schedule);
  }
}
