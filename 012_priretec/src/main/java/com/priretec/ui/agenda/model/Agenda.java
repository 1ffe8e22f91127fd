/*
 * Keeps a working calendar in layers: a default weekly schedule, a set of weekly schedules ordered
 * by their beginning, and single days whose schedule was edited by hand. A weekly schedule runs
 * until the beginning of the next one in the set, so getScheduleEnding and getScheduleEndingDate
 * work out its end rather than store it. The Agenda owns its set and map: the getters hand out
 * read-only views, and the setters replace the contents in place. clone gives the copy its own
 * copies of every weekly and daily schedule.
 */
package com.priretec.ui.agenda.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class Agenda
  implements Cloneable, Serializable
{
  public static final String EDITED_PATTERN = "dd.MM.yyyy";
  public static final DateFormat EDITED_FORMAT = new SimpleDateFormat(EDITED_PATTERN);

  private static final long serialVersionUID = 1325187101812589764L;

  private WeeklySchedule defaultSchedule;
  /**
   * Ordered by WeeklySchedule.compareTo, so two schedules with the same beginning count as one and
   * the second add is ignored; at most one schedule without a beginning can be held, and it sorts
   * first.
   */
  private SortedSet<WeeklySchedule> schedules;
  /**
   * A TreeMap compares Calendar keys by their instant, so a lookup finds a day only when its
   * Calendar holds exactly the same millisecond as the stored key.
   */
  private Map<Calendar, DailySchedule> edited;

  public Agenda(WeeklySchedule defaultSchedule) {
    this.defaultSchedule = defaultSchedule;
    schedules = new TreeSet();
    edited = new TreeMap();
  }

  public Object clone()
  {
    Agenda a = null;
    try {
      a = (Agenda)super.clone();

      a.defaultSchedule = ((WeeklySchedule)defaultSchedule.clone());

      a.schedules = new TreeSet();
      for (WeeklySchedule s : schedules) {
        a.schedules.add((WeeklySchedule)s.clone());
      }

      a.edited = new TreeMap();
      // Day keys are put in as they are; only the daily schedules are cloned.
      for (Calendar day : edited.keySet())
        a.edited.put(day, (DailySchedule)edited.get(day).clone());
    }
    catch (CloneNotSupportedException ignore)
    {
    }
    return a;
  }

  public String toString() {
    return schedules.toString();
  }

  public WeeklySchedule getDefaultWeeklySchedule() {
    return defaultSchedule;
  }

  public Collection<WeeklySchedule> getSchedules() {
    return Collections.unmodifiableSortedSet(schedules);
  }

  public void setSchedules(Collection<WeeklySchedule> schedules) {
    this.schedules.clear();
    this.schedules.addAll(schedules);
  }

  /**
   * Counts through the set in sorted order. With schedules beginning A < B < C, index 1 gives B. A
   * negative index, or one at or past the size, gives null.
   */
  public WeeklySchedule getSchedule(int index)
  {
    int i = 0;
    for (WeeklySchedule s : schedules) {
      if (index == i) {
        return s;
      }
      i++;
    }
    return null;
  }

  public void addSchedule(WeeklySchedule schedule) {
    schedules.add(schedule);
  }

  public void removeSchedule(WeeklySchedule schedule) {
    schedules.remove(schedule);
  }

  public WeeklySchedule getNextScheduleTo(WeeklySchedule schedule)
  {
    // The tail set holds the schedules not lower than the argument, starting with the argument
    // itself when it is in the set. Example: for A < B < C and argument B, the tail is {B, C}, B
    // is skipped and C is returned.
    SortedSet<WeeklySchedule> set = schedules.tailSet(schedule);
    Iterator i = set.iterator();
    // skip the first element of the tail set, then find the next one with a beginning
    if (i.hasNext()) {
      i.next();
    }
    while (i.hasNext()) {
      WeeklySchedule s = (WeeklySchedule)i.next();
      if (s.getBeginning() != null) {
        return s;
      }
    }
    return null;
  }

  public Calendar getScheduleEnding(WeeklySchedule schedule)
  {
    // Null means no later schedule begins, so the schedule stays in force with no end.
    WeeklySchedule next = getNextScheduleTo(schedule);
    return next == null ? null : next.getBeginning();
  }

  public Date getScheduleEndingDate(WeeklySchedule schedule) {
    Calendar ending = getScheduleEnding(schedule);
    return ending == null ? null : ending.getTime();
  }

  public DailySchedule getEdited(Calendar calendar) {
    return edited.get(calendar);
  }

  public void setEdited(Calendar calendar, DailySchedule schedule) {
    edited.put(calendar, schedule);
  }

  public void removeEdited(Calendar calendar) {
    edited.remove(calendar);
  }

  public boolean isEdited(Calendar calendar) {
    return edited.containsKey(calendar);
  }

  public Map<Calendar, DailySchedule> getEdited() {
    return Collections.unmodifiableMap(edited);
  }

  public void setEdited(Map<Calendar, DailySchedule> edited) {
    this.edited.clear();
    this.edited.putAll(edited);
  }
}
