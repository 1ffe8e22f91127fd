package com.priretec.crypto.jca.provider.mscapi;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.priretec.crypto.jca.provider.mscapi.Messages";
	private static ResourceBundle RESOURCE_BUNDLE;

	/**
	 * Получение сообщения из ресурса по ключу
	 * @param key	Ключ в ресурсе
	 * @return	Сообщение с ключом, либо сам ключ там, где сообщения нет
	 */
	public static String getMessage(String key) {
		String result;
		try {
			result = getResourceBundle().getString(key);
		} catch (MissingResourceException exc) {
			result = key;
		}
		return result;
	}

	/**
	 * Получение сообщения из ресурса по ключу
	 * @param key	Ключ в ресурсе
	 * @param param Параметр сообщения (для {0})
	 * @return	Сообщение с ключом, либо сам ключ там, где сообщения нет
	 */
	public static String getMessage(String key, String param) {
		String result;
		try {
			String pattern = getMessage(key);
			result = MessageFormat.format(pattern, param);
		} catch (MissingResourceException exc) {
			result = key;
		}
		return result;
	}

	private static ResourceBundle getResourceBundle() {
        if (RESOURCE_BUNDLE == null) {
        	RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
        }
        return RESOURCE_BUNDLE;
    }
}
