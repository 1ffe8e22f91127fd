package ru.priretec.schedule;

/**
 * Тип дня в объявлении расписания: рабочий, праздничный или выходной.
 */
public enum DayType {
	WORKDAY,
	HOLIDAY,
	FREEDAY
}
