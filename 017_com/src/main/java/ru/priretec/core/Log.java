/*
 * Static facade that forwards messages to one shared ru.priretec.clf.Log logger, mapping error to
 * severe, warn to warning, info to info and debug to fine; the private constructor prevents
 * instances.
 */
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

	public static void error(String msg) {
		LOGGER.severe(msg);
	}

	public static void warn(String msg) {
		LOGGER.warning(msg);
	}

	public static void info(String msg) {
		LOGGER.info(msg);
	}

	public static void debug(String msg) {
		LOGGER.fine(msg);
	}
}
