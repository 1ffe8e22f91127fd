package ru.priretec.schedule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Редактор правил расписания. Правила хранятся в виде XML набора свойств (java.util.Properties).
 */
public class ScheduleEditor {

	private static final String SYSTEM_NAME = "systemName";
	private static final String DESCRIPTION = "description";

	private Properties rules = new Properties();

	public String getSystemName() {
		return rules.getProperty(SYSTEM_NAME);
	}

	public void setSystemName(String systemName) {
		set(SYSTEM_NAME, systemName);
	}

	public String getDescription() {
		return rules.getProperty(DESCRIPTION);
	}

	public void setDescription(String description) {
		set(DESCRIPTION, description);
	}

	private void set(String key, String value) {
		if (value == null)
			rules.remove(key);
		else
			rules.setProperty(key, value);
	}

	/**
	 * Прочитать правила из массива байт, полученного getRulesAsByteArray.
	 */
	public void readRulesFrom(byte[] data) throws IOException {
		readRules(new ByteArrayInputStream(data));
	}

	/**
	 * Прочитать правила из файла; кодировка берётся из XML-заголовка файла.
	 */
	public void readRulesFrom(String fileName, String encoding) throws IOException {
		InputStream is = new FileInputStream(fileName);
		try {
			readRules(is);
		} finally {
			is.close();
		}
	}

	private void readRules(InputStream is) throws IOException {
		Properties read = new Properties();
		read.loadFromXML(is);
		rules = read;
	}

	public byte[] getRulesAsByteArray() throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		rules.storeToXML(os, null, "UTF-8");
		return os.toByteArray();
	}
}
