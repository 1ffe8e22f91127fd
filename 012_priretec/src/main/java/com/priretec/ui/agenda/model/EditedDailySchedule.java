/*
 * Pairs a DailySchedule with the date it applies to, so a hand-edited day can be listed, sorted
 * and shown. Equality, ordering and hashing look only at the date, so two entries with the same
 * date but different schedules are equal. The workday and interval methods pass straight to the
 * wrapped schedule, so they need a non-null schedule and throw a NullPointerException without one.
 */
package com.priretec.ui.agenda.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EditedDailySchedule
implements Cloneable, Comparable<EditedDailySchedule>, Serializable
{
	private static final long serialVersionUID = -8885341086179192481L;

	private Calendar calendar;

	private DailySchedule schedule;

	public EditedDailySchedule(DailySchedule schedule) {
		// Leaves the date unset; such an entry sorts before every dated one.
		this(null, schedule);
	}

	public EditedDailySchedule(Calendar calendar, DailySchedule schedule) {
		this.calendar = calendar;
		this.schedule = schedule;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		EditedDailySchedule s = (EditedDailySchedule)o;

		// Equal whenever compareTo finds the same date, whatever the schedules hold.
		return compareTo(s) == 0;
	}

	public int hashCode()
	{
		return calendar != null ? calendar.hashCode() : 0;
	}

	public Object clone() {
		EditedDailySchedule s = null;
		try {
			s = (EditedDailySchedule)super.clone();

			// Date and schedule are each cloned and nulls are kept, so the copy shares neither
			// object with the original.
			s.calendar = (calendar == null ? null : (Calendar)calendar.clone());
			s.schedule = (schedule == null ? null : (DailySchedule)schedule.clone());
		}
		catch (CloneNotSupportedException ignore)
		{
		}
		return s;
	}

	/**
	 * Gives the date as dd.MM.yyyy, then a space and the intervals only when both are present;
	 * with neither it returns an empty string.
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		Date beginning = getDate();
		if (beginning != null) {
			b.append(Agenda.EDITED_FORMAT.format(beginning));
			if (schedule != null) {
				b.append(" ");
			}
		}
		if (schedule != null) {
			b.append(schedule.toString());
		}
		return b.toString();
	}

	public int compareTo(EditedDailySchedule s)
	{
		// An entry without a date sorts first and equals any other entry without a date; dated
		// entries compare by their instant in milliseconds.
		if ((calendar == null) && (s.calendar == null))
			return 0;
		if (calendar == null) {
			return -1;
		}
		if (s.calendar == null) {
			return 1;
		}
		return calendar.compareTo(s.calendar);
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar)
	{
		this.calendar = calendar;
	}

	public Date getDate() {
		return getCalendar() == null ? null : getCalendar().getTime();
	}

	/**
	 * The date is held as a Calendar in the default time zone and locale; null clears it.
	 */
	public void setDate(Date date) {
		Calendar c = null;
		if (date != null) {
			c = Calendar.getInstance();
			c.setTime(date);
		}
		setCalendar(c);
	}

	public DailySchedule getSchedule() {
		return schedule;
	}

	public void setSchedule(DailySchedule schedule) {
		this.schedule = schedule;
	}

	public boolean isWorkday() {
		return schedule.isWorkday();
	}

	public void setWorkday(boolean workday) {
		schedule.setWorkday(workday);
	}

	public List<TimeInterval> getIntervals() {
		return schedule.getIntervals();
	}

	public List<TimeInterval> getIntervals(Comparator<TimeInterval> comparator) {
		return schedule.getIntervals(comparator);
	}

	public void setIntervals(List<TimeInterval> intervals) {
		schedule.setIntervals(intervals);
	}
}
