package com.priretec.history.event;

/**
 * Тип события журнала: код, под которым событие хранится в БД.
 */
public interface EventTypes {
	int getID();
}
