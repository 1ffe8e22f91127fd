/*
 * Keeps one process-wide copy of the log4j root logger's level so it can be written back onto the
 * root later.
 */
package ru.priretec.clf;

import org.apache.log4j.Level;

//хранитель уровня
public class L4JLevelKeeper {
	private static final String LOGGER_CLASS_NAME = "org.apache.log4j.Logger";
	private static final String LEVEL_CLASS_NAME = "org.apache.log4j.Level";

	private L4JLevelKeeper() {
	}

	/**
	 * The holder defers creating the instance until getInstance first runs, and JVM class
	 * initialisation makes that creation happen once.
	 */
	private static class SingletonHolder {
		private static final L4JLevelKeeper INSTANCE = new L4JLevelKeeper();
	}

	public static L4JLevelKeeper getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private Level level = null;

	/**
	 * Only while nothing is saved does it check that the log4j classes load; if they don't, or the
	 * root level is null, level stays null and restoreLevel does nothing.
	 */
	public void fixLevel() {
		if (level == null) {
			try {
				Class.forName(LOGGER_CLASS_NAME);
				Class.forName(LEVEL_CLASS_NAME);
				level = org.apache.log4j.Logger.getRootLogger().getLevel();
			} catch (ClassNotFoundException cnfe) {
				// В классе нет ссылок на log4j - пока ничего не сохраняем
			} catch (Throwable t) {
				// Какое-то еще исключение
			}
		} else {
			// Уровень уже сохранен - обновляем его
			level = org.apache.log4j.Logger.getRootLogger().getLevel();
		}
	}

	public void restoreLevel() {
		if (level != null) {
			org.apache.log4j.Logger.getRootLogger().setLevel(level);
		}
	}
}
