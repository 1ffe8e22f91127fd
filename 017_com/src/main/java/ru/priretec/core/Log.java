package ru.priretec.core;

/**
 * Общий журнал программы: сообщения передаются журналу ru.priretec.clf.Log.
 */
public class Log {

	private static final ru.priretec.clf.Log LOGGER = ru.priretec.clf.Log.getLogger(Log.class);

	private Log() {
	}

	public static void error(String msg, Throwable thr) {
		LOGGER.severe(msg, thr);
	}
}
