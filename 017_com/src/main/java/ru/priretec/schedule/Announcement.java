/*
 * Holds one announcement: a set of days, sorted in Calendar order, that all take one day type,
 * plus an optional daily schedule used for working days. ScheduleAnalyzer scans announcements in
 * compareTo order and asks concerns whether one covers a date before it falls back to weekly
 * schedules.
 */
package ru.priretec.schedule;

import java.util.Calendar;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Объявление: перечисленные дни становятся днями данного типа, рабочие - со своим графиком или без него.
 * Объявления упорядочены по первому дню.
 */
public class Announcement implements Comparable<Announcement> {

	private final SortedSet<Calendar> daysOfConcern = new TreeSet<Calendar>();
	private DayType dayType;
	private DailySchedule dailySchedule;

	Announcement(Calendar day, DayType dayType) {
		if (day != null)
			addDay(day);
		this.dayType = dayType;
	}

	public void addDay(Calendar day) {
		daysOfConcern.add(day);
	}

	public SortedSet<Calendar> getDaysOfConcern() {
		return daysOfConcern;
	}

	public DayType getDayType() {
		return dayType;
	}

	public void setDayType(DayType dayType) {
		this.dayType = dayType;
	}

	public DailySchedule getDailySchedule() {
		return dailySchedule;
	}

	public void setDailySchedule(DailySchedule dailySchedule) {
		this.dailySchedule = dailySchedule;
	}

	/**
	 * Compares only year and day of year, so a stored day matches any time on that date; an empty
	 * set matches nothing.
	 */
	boolean concerns(Calendar date) {
		for (Calendar day : daysOfConcern)
			if (day.get(Calendar.YEAR) == date.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
				return true;
		return false;
	}

	public int compareTo(Announcement o) {
		// An announcement with no days sorts before any with days, and two empty ones compare
		// equal.
		if (daysOfConcern.isEmpty() || o.daysOfConcern.isEmpty())
			return daysOfConcern.isEmpty() ? (o.daysOfConcern.isEmpty() ? 0 : -1) : 1;
		int result = daysOfConcern.first().compareTo(o.daysOfConcern.first());
		// Equal first days fall back to identity hash codes, so two announcements starting on the
		// same day stay apart in a sorted set unless those codes coincide.
		return result != 0 ? result : Integer.compare(System.identityHashCode(this), System.identityHashCode(o));
	}
}
