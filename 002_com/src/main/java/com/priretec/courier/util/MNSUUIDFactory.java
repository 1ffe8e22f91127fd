package com.priretec.courier.util;

import java.util.UUID;

/**
 * Уникальные идентификаторы пакетов, файлов и подписей обмена с налоговым органом.
 */
public class MNSUUIDFactory {

	private MNSUUIDFactory() {
	}

	/**
	 * Новый идентификатор в виде 8-4-4-4-12 шестнадцатеричных цифр (верхний регистр).
	 */
	public static String getID() {
		return getID(true, true);
	}

	/**
	 * @param upperCase - цифры в верхнем регистре
	 * @param withDashes - с разделителями "-"
	 */
	public static String getID(boolean upperCase, boolean withDashes) {
		String id = UUID.randomUUID().toString();
		if (!withDashes)
			id = id.replace("-", "");
		return upperCase ? id.toUpperCase() : id;
	}
}
