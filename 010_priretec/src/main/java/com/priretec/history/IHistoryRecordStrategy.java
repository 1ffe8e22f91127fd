/*
 * Way of writing one history event; recordEvent may fail with SQLException.
 */
package com.priretec.history;

import com.priretec.history.event.Event;

import java.sql.SQLException;

/**
 * Способ записи события журнала.
 */
public interface IHistoryRecordStrategy {
	void recordEvent(Event event) throws SQLException;
}
