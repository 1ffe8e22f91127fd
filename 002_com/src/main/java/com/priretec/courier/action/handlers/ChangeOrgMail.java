package com.priretec.courier.action.handlers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import ru.priretec.core.Log;

/**
 * Замена адреса электронной почты абонента и его идентификатора при импорте учетной записи
 * налогового модуля (OrgPropertyImportActionMNS). Таблица замен - файл Config/changeorgmail.cfg
 * рабочей папки, строки вида СТАРЫЙ_АДРЕС=новый_адрес;идентификатор (старый адрес - в верхнем
 * регистре). Без файла или строки адрес не заменяется.
 */
public class ChangeOrgMail {

	private static final String FILE_NAME = "Config/changeorgmail.cfg";

	private ChangeOrgMail() {
	}

	/**
	 * Новый адрес для прежнего или null.
	 */
	public static String getEmail(String email) {
		return getPart(email, 0);
	}

	/**
	 * Идентификатор абонента для прежнего адреса или null.
	 */
	public static String getOrgId(String email) {
		return getPart(email, 1);
	}

	private static String getPart(String email, int index) {
		String value = read().getProperty(email);
		if (value == null) {
			return null;
		}
		String[] parts = value.split(";", -1);
		return parts.length > index && parts[index].trim().length() > 0 ? parts[index].trim() : null;
	}

	private static Properties read() {
		Properties table = new Properties();
		File file = new File(FILE_NAME);
		if (!file.isFile()) {
			return table;
		}
		try {
			InputStream is = new FileInputStream(file);
			try {
				table.load(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			Log.error("Ошибка чтения файла " + file.getAbsolutePath(), e);
		}
		return table;
	}
}
