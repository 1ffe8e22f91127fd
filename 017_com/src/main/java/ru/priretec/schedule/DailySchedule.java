/*
 * Holds one working day's start and finish times and its stoppages as start-to-finish pairs sorted
 * by start; ScheduleAnalyzer and ScheduleEditor use only the hour and minute of these values.
 */
package ru.priretec.schedule;

import java.util.Calendar;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Дневной график: начало и конец рабочего дня и перерывы (начало -> конец) в порядке времени.
 */
public class DailySchedule {

	private final Calendar startTime;
	private final Calendar finishTime;
	private final SortedMap<Calendar, Calendar> stoppages = new TreeMap<Calendar, Calendar>();

	DailySchedule(Calendar startTime, Calendar finishTime) {
		this.startTime = startTime;
		this.finishTime = finishTime;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public Calendar getFinishTime() {
		return finishTime;
	}

	public SortedMap<Calendar, Calendar> getStoppages() {
		return stoppages;
	}

	public void addStoppage(Calendar start, Calendar finish) {
		// A stoppage whose start equals an existing key replaces that entry's finish.
		stoppages.put(start, finish);
	}
}
