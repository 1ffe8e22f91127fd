/*
 * Receiver of history events; HistoryRecordStrategyFactory calls logEvent on each one.
 */
package com.priretec.history;

import com.priretec.history.event.Event;

/**
 * Получатель событий журнала.
 */
public interface IHistoryListener {
	void logEvent(Event event);
}
