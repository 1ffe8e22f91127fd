/*
 * Holds a begin and an end Time, with a comparator ordering by begin and then by end. clone copies
 * both Time objects, so a copy can be changed without touching the original.
 */
package com.priretec.ui.agenda.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Interval of a day from begin to end, for example 09:00-13:00.
 */
public class TimeInterval
  implements Cloneable, Serializable
{
  private static final long serialVersionUID = 3306146218164392757L;

  /**
   * Orders intervals by their beginning, then by their end.
   */
  public static final Comparator<TimeInterval> BEGINNING_COMPARATOR = new Comparator<TimeInterval>() {
    public int compare(TimeInterval i1, TimeInterval i2) {
      // E.g. 09:00-13:00 sorts before 09:00-17:00: the begins are equal, so the ends decide.
      int result = i1.begin.compareTo(i2.begin);
      return result == 0 ? i1.end.compareTo(i2.end) : result;
    }
  };

  private Time begin;
  private Time end;

  public TimeInterval()
  {
    this(new Time(), new Time());
  }

  public TimeInterval(Time begin, Time end) {
    this.begin = begin;
    this.end = end;
  }

  public Object clone()
  {
    TimeInterval ti = null;
    try {
      ti = (TimeInterval)super.clone();
      // A null end stays null in the copy.
      ti.begin = begin == null ? null : (Time)begin.clone();
      ti.end = end == null ? null : (Time)end.clone();
    }
    catch (CloneNotSupportedException ignore)
    {
    }
    // The class implements Cloneable, so super.clone does not throw here and ti is set.
    return ti;
  }

  public String toString() {
    return begin + "-" + end;
  }

  public Time getBegin() {
    return begin;
  }

  public void setBegin(Time begin) {
    this.begin = begin;
  }

  public Time getEnd() {
    return end;
  }

  public void setEnd(Time end) {
    this.end = end;
  }
}
