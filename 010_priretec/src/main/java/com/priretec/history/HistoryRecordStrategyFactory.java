package com.priretec.history;

import com.priretec.history.event.Event;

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

	public void logEvent(Event event) {
		for (IHistoryListener listener : listeners) {
			listener.logEvent(event);
		}
	}
}
