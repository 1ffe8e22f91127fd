package ru.priretec.schedule;

/**
 * Диспетчер расписания: даёт редактор правил расписания.
 */
public class ScheduleManager {

	private final AuthorityLevel authorityLevel;
	private final ScheduleEditor scheduleEditor;

	private ScheduleManager(AuthorityLevel authorityLevel) {
		this.authorityLevel = authorityLevel;
		this.scheduleEditor = new ScheduleEditor();
	}

	/**
	 * @param authorityLevel уровень полномочий
	 * @param fileName файл правил; если указан, правила читаются из него
	 * @param encoding кодировка файла (null - UTF-8)
	 */
	public static ScheduleManager getScheduleManager(AuthorityLevel authorityLevel, String fileName, String encoding)
			throws Exception {
		ScheduleManager result = new ScheduleManager(authorityLevel);
		if (fileName != null)
			result.getScheduleEditor().readRulesFrom(fileName, encoding);
		return result;
	}

	public AuthorityLevel getAuthorityLevel() {
		return authorityLevel;
	}

	public ScheduleEditor getScheduleEditor() {
		return scheduleEditor;
	}
}
