/*
 * Describes one day: whether it is a workday, and the time intervals worked on it. Intervals are
 * kept in the order given and are sorted only on the way out, into a fresh read-only list, so
 * callers cannot change the stored list through a getter.
 */
package com.priretec.ui.agenda.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DailySchedule
  implements Cloneable, Serializable
{
  private static final long serialVersionUID = -6945900006210614546L;
  private boolean workday;
  private List<TimeInterval> intervals;

  public DailySchedule()
  {
    // A day built without intervals is a day off.
    this(false, new ArrayList());
  }

  public DailySchedule(boolean workday) {
    this(workday, new ArrayList());
  }

  public DailySchedule(List<TimeInterval> intervals) {
    // Passing a list of intervals makes the day a workday, even when the list is empty.
    this(true, intervals);
  }

  private DailySchedule(boolean workday, List<TimeInterval> intervals) {
    this.workday = workday;
    // The list is copied, so later changes to the caller's list do not reach this schedule; the
    // intervals themselves are shared.
    this.intervals = new ArrayList(intervals);
  }

  public Object clone()
  {
    DailySchedule ds = null;
    try {
      ds = (DailySchedule)super.clone();

      ds.workday = workday;
      // Each interval is cloned into a list sized to fit, so the copy can be edited apart from the
      // original.
      ds.intervals = new ArrayList(intervals.size());
      for (TimeInterval interval : intervals)
        ds.intervals.add((TimeInterval)interval.clone());
    }
    catch (CloneNotSupportedException ignore)
    {
    }
    return ds;
  }

  public String toString() {
    StringBuffer b = new StringBuffer();
    Iterator i = intervals.iterator();
    while (i.hasNext()) {
      b.append((TimeInterval)i.next());
      if (i.hasNext()) {
        b.append(", ");
      }
    }
    return b.toString();
  }

  public boolean isWorkday() {
    return workday;
  }

  public void setWorkday(boolean workday) {
    this.workday = workday;
    // Turning a day into a day off drops all its intervals; turning it back into a workday leaves
    // the list empty.
    if (!workday)
      intervals.clear();
  }

  public List<TimeInterval> getIntervals()
  {
    return getIntervals(TimeInterval.BEGINNING_COMPARATOR);
  }

  public List<TimeInterval> getIntervals(Comparator<TimeInterval> comparator)
  {
    // Sorting a copy leaves the stored order untouched, whatever comparator is passed.
    List list = new ArrayList(intervals);
    Collections.sort(list, comparator);
    return Collections.unmodifiableList(list);
  }

  public void setIntervals(List<TimeInterval> intervals) {
    this.intervals.clear();
    this.intervals.addAll(intervals);
  }
}
