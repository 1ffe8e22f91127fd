package ru.priretec.schedule;

import java.util.HashMap;
import java.util.Map;

/**
 * Недельный график: дневной график по дню недели (Calendar.SUNDAY..SATURDAY); нет графика - нерабочий день.
 */
public class WeeklySchedule {

	private final Map<Integer, DailySchedule> days = new HashMap<Integer, DailySchedule>();

	WeeklySchedule() {
	}

	public DailySchedule getDailySchedule(int dayOfWeek) {
		return days.get(dayOfWeek);
	}

	public void setDailySchedule(int dayOfWeek, DailySchedule schedule) {
		days.put(dayOfWeek, schedule);
	}
}
