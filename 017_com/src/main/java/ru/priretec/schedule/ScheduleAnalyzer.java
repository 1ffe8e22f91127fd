package ru.priretec.schedule;

import java.util.Calendar;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Анализ правил расписания для даты: объявление на эту дату, иначе недельный график, действующий на эту дату
 * (последний с началом не позже неё, иначе график по умолчанию).
 */
public class ScheduleAnalyzer {

	private final ScheduleEditor editor;

	ScheduleAnalyzer(ScheduleEditor editor) {
		this.editor = editor;
	}

	private DailySchedule getDailySchedule(Calendar date) {
		for (Announcement a : editor.getAnnouncements())
			if (a.concerns(date))
				return a.getDayType() == DayType.WORKDAY ? a.getDailySchedule() : null;
		WeeklySchedule week = null;
		for (Map.Entry<Calendar, WeeklySchedule> e : editor.getWeeklySchedules().entrySet())
			if (e.getKey() == null || !e.getKey().after(date))
				week = e.getValue();
		return week == null ? null : week.getDailySchedule(date.get(Calendar.DAY_OF_WEEK));
	}

	/** Время начала рабочего дня на дату; null - нерабочий день. */
	public Calendar getStartTimeOfWorkDay(Calendar date) {
		DailySchedule day = getDailySchedule(date);
		return day == null ? null : onDate(date, day.getStartTime());
	}

	/** Время окончания рабочего дня на дату; null - нерабочий день. */
	public Calendar getFinishTimeOfWorkDay(Calendar date) {
		DailySchedule day = getDailySchedule(date);
		return day == null ? null : onDate(date, day.getFinishTime());
	}

	/** Перерывы рабочего дня на дату (начало -> конец); null - нерабочий день. */
	public SortedMap<Calendar, Calendar> getStoppages(Calendar date) {
		DailySchedule day = getDailySchedule(date);
		if (day == null)
			return null;
		SortedMap<Calendar, Calendar> result = new TreeMap<Calendar, Calendar>();
		for (Map.Entry<Calendar, Calendar> e : day.getStoppages().entrySet())
			result.put(onDate(date, e.getKey()), onDate(date, e.getValue()));
		return result;
	}

	/**
	 * Рабочий день, отстоящий от даты на offset рабочих дней (отрицательный - назад); при 0 - сама дата,
	 * если она рабочая, иначе следующий рабочий день.
	 */
	public Calendar getWorkingDay(Calendar date, int offset) {
		Calendar result = (Calendar) date.clone();
		int step = offset < 0 ? -1 : 1;
		int left = Math.abs(offset);
		while (getDailySchedule(result) == null)
			result.add(Calendar.DATE, step);
		while (left > 0) {
			result.add(Calendar.DATE, step);
			if (getDailySchedule(result) != null)
				left--;
		}
		return result;
	}

	private static Calendar onDate(Calendar date, Calendar time) {
		Calendar result = (Calendar) date.clone();
		result.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
		result.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}
}
