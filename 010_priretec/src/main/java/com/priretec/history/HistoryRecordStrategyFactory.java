/*
 * Process-wide dispatcher that forwards each history event to every IHistoryListener found by
 * ServiceLoader. The single instance is created lazily under the class lock, and the listener list
 * is filled once in its constructor, so providers added to the class path later are not seen.
 */
package com.priretec.history;

import com.priretec.history.event.Event;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Раздаёт события журнала всем получателям, зарегистрированным
 * в META-INF/services/com.priretec.history.IHistoryListener.
 */
public class HistoryRecordStrategyFactory implements IHistoryListener {
	private static HistoryRecordStrategyFactory instance;

	private List<IHistoryListener> listeners = new ArrayList<IHistoryListener>();

	public static synchronized HistoryRecordStrategyFactory getInstance() {
		if (instance == null) {
			instance = new HistoryRecordStrategyFactory();
		}
		return instance;
	}

	private HistoryRecordStrategyFactory() {
		for (IHistoryListener listener : ServiceLoader.load(IHistoryListener.class)) {
			listeners.add(listener);
		}
	}

	/**
	 * Ошибка одного получателя не прерывает изменение данных и запись у остальных.
	 */
	public void logEvent(Event event) {
		for (IHistoryListener listener : listeners) {
			try {
				listener.logEvent(event);
			} catch (RuntimeException ex) {
				Msg.error("Ошибка записи события в журнал", ex);
			}
		}
	}
}
