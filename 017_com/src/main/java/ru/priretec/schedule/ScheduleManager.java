package ru.priretec.schedule;

import java.util.Calendar;

/**
 * Диспетчер расписания: даёт редактор правил расписания.
 */
public class ScheduleManager {

	private final AuthorityLevel authorityLevel;
	private final ScheduleEditor scheduleEditor;

	private ScheduleManager(AuthorityLevel authorityLevel) {
		this.authorityLevel = authorityLevel;
		this.scheduleEditor = new ScheduleEditor();
	}

	/**
	 * @param authorityLevel уровень полномочий
	 * @param fileName файл правил; если указан, правила читаются из него
	 * @param encoding кодировка файла (null - UTF-8)
	 */
	public static ScheduleManager getScheduleManager(AuthorityLevel authorityLevel, String fileName, String encoding)
			throws Exception {
		ScheduleManager result = new ScheduleManager(authorityLevel);
		if (fileName != null)
			result.getScheduleEditor().readRulesFrom(fileName, encoding);
		return result;
	}

	/** Правила из файла для чтения (уровень USER). */
	public static ScheduleManager getScheduleManager(String fileName, String encoding) throws Exception {
		return getScheduleManager(AuthorityLevel.USER, fileName, encoding);
	}

	public AuthorityLevel getAuthorityLevel() {
		return authorityLevel;
	}

	public ScheduleEditor getScheduleEditor() {
		return scheduleEditor;
	}

	public ScheduleAnalyzer getScheduleAnalyzer() {
		return new ScheduleAnalyzer(scheduleEditor);
	}

	public static DailySchedule createDailySchedule(Calendar startTime, Calendar finishTime) {
		return new DailySchedule(startTime, finishTime);
	}

	public static WeeklySchedule createWeeklySchedule() {
		return new WeeklySchedule();
	}

	/**
	 * @param day первый день объявления (может быть null)
	 * @param dayType тип дня (может быть задан позже)
	 */
	public static Announcement createAnnouncement(Calendar day, DayType dayType) {
		return new Announcement(day, dayType);
	}
}
