package ru.priretec.schedule;

/**
 * Уровень полномочий при работе с расписанием: ADMIN может изменять правила.
 */
public enum AuthorityLevel {
	USER,
	ADMIN
}
