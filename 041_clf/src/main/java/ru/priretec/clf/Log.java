/*
 * Gives callers one logger object per name, backed by a GenericLogger whose class comes from the
 * clf.plugin property. getLogger creates, initialises and caches each wrapper under a shared lock,
 * so repeated names return the same instance. Every log call first compares the message importance
 * with the backend's current importance, and only then formats the text and adds any stack trace
 * before handing one string to the backend. Changing any logger's importance clears the stored
 * importance of all cached loggers, so inherited levels are recomputed on next use.
 */
package ru.priretec.clf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/*
Чтобы расставить уровни логгирования:
Log.getLogger(ru.priretec.util.valueparser.XUFParser.class).setImportance(Importance.FINEST);

Чтобы установить стандартную систему логирования:
-Dclf.plugin=ru.priretec.clf.L14

Порядок возрастания уровней:
FINEST, FINER, FINE, CONFIG, INFO, WARNING, SEVERE
 */

// Класс-обертка над логгерами
public class Log implements LogSystem {

	// Класс, который будет использование для логгирования
	private static final String pluginName = System.getProperty("clf.plugin",
			"ru.priretec.clf.L4J");

	// Кэш логгеров, чтобы не загружать постоянно логгеры
	private static final Map<String, Log> _loggers = new HashMap<String, Log>();

	/**
	 * Guards _loggers; updateLoggers also takes it while walking the map.
	 */
	private static final Lock lockObj = new ReentrantLock();

	private String _name;
	private GenericLogger _logger;

	public static Log getLogger(Class<?> cls) {
		return getLogger(cls.getName());
	}

	/**
	 * The plugin class needs a public no-argument constructor. Any failure is printed to standard
	 * error and yields null with nothing cached, so a later call for the same name tries again.
	 */
	public static Log getLogger(String name) {
		lockObj.lock();
		try {
			Log result = _loggers.get(name);

			if (result == null) {
				Class<?> c = Class.forName(pluginName);
				GenericLogger system = (GenericLogger) c.newInstance();
				system.initLogger(name);

				result = new Log(name, system);
				_loggers.put(name, result);
			}

			return result;
		} catch (Exception e) {
			System.err.println(e.toString());
			return null;
		} finally {
			lockObj.unlock();
		}
	}

	/**
	 * Only empties the cache: Log objects already handed out keep their backends, and later
	 * getLogger calls build new ones.
	 */
	public static void reset() {
		lockObj.lock();
		try {
			_loggers.clear();
		} finally {
			lockObj.unlock();
		}
	}

	private Log(String name, GenericLogger logger) {
		_name = name;
		_logger = logger;
	}

	public String getName() {
		return _name;
	}

	private void updateLoggers() {
		lockObj.lock();
		try {
			for (Map.Entry<String, Log> entry : _loggers.entrySet()) {
				GenericLogger l = entry.getValue()._logger;
				l.clearCache();
			}
		} finally {
			lockObj.unlock();
		}
	}

	// Устанавливает значимость
	public void setImportance(Importance imp) {
		// Other loggers may inherit this level, so every cached backend is told to drop its stored
		// importance.
		_logger.setImportance(imp);

		updateLoggers();
	}

	// Возвращает значимость
	public Importance getImportance() {
		return _logger.getImportance();
	}

	public void finest(String msg) {
		log(Importance.FINEST, msg);
	}

	public void finest(String pattern, Object... args) {
		log(Importance.FINEST, pattern, args);
	}

	public void finer(String msg) {
		log(Importance.FINER, msg);
	}

	public void fine(String msg) {
		log(Importance.FINE, msg);
	}

	public void fine(String pattern, Object... args) {
		log(Importance.FINE, pattern, args);
	}

	public void config(String msg) {
		log(Importance.CONFIG, msg);
	}

	public void config(String pattern, Object... args) {
		log(Importance.CONFIG, pattern, args);
	}

	public void info(String msg) {
		log(Importance.INFO, msg);
	}

	public void info(String pattern, Object... args) {
		log(Importance.INFO, pattern, args);
	}

	public void warning(String msg) {
		log(Importance.WARNING, msg);
	}

	public void warning(String pattern, Object... args) {
		// Passing null as the Throwable selects the four-argument overload, which then appends no
		// stack trace.
		warning(pattern, null, args);
	}

	public void warning(String msg, Throwable thr) {
		log(Importance.WARNING, msg, thr);
	}

	public void warning(String pattern, Throwable thr, Object... args) {
		log(Importance.WARNING, pattern, thr, args);
	}

	public void severe(String msg) {
		log(Importance.SEVERE, msg);
	}

	public void severe(String msg, Throwable thr) {
		log(Importance.SEVERE, msg, thr);
	}

	public void severe(String pattern, Object... args) {
		log(Importance.SEVERE, pattern, null, args);
	}

	public void severe(String pattern, Throwable thr, Object... args) {
		log(Importance.SEVERE, pattern, thr, args);
	}

	public void log(Importance imp, String msg) {
		if (isLoggable(imp))
			_logger.log(imp, msg);
	}

	public void log(Importance imp, String pattern, Object... args) {
		if (isLoggable(imp))
			_logger.log(imp, MessageFormat.format(pattern, args));
	}

	public void log(Importance imp, String msg, Throwable thr) {
		if (isLoggable(imp)) {
			// A Throwable adds ": " and its full printed stack trace after the message text.
			String allMsg = (thr != null) ? msg + ": " + fillErrorStack(thr)
					: msg;

			_logger.log(imp, allMsg);
		}
	}

	public void log(Importance imp, String pattern, Throwable thr,
			Object... args) {
		if (isLoggable(imp)) {
			// Formatting happens only after the level check, so disabled calls never pay for
			// MessageFormat.
			String msg = MessageFormat.format(pattern, args);

			String allMsg = (thr != null) ? msg + ": " + fillErrorStack(thr)
					: msg;

			_logger.log(imp, allMsg);
		}
	}

	/**
	 * Compares numbers: INFO (500) against a backend importance of WARNING (600) gives false and
	 * the message is dropped.
	 */
	public boolean isLoggable(Importance imp) {
		return imp.intValue() >= _logger.getImportance().intValue();
	}

	public boolean isDebugEnabled() {
		return _logger.isDebugEnabled();
	}

	/**
	 * The trace is printed into a byte buffer and decoded with the platform default charset, the
	 * same one the PrintStream encoded with.
	 */
	private String fillErrorStack(Throwable thr) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(os);
		thr.printStackTrace(ps);

		return new String(os.toByteArray());
	}
}
