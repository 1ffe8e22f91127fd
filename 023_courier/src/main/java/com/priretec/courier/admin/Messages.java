package com.priretec.courier.admin;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Доступ к сообщениям пакета (набор Messages_ru, ключи - AdminMessagesKeys).
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.priretec.courier.admin.Messages"; //$NON-NLS-1$

	/** Сообщения есть только на русском языке. */
	private static final Locale BUNDLE_LOCALE = new Locale("ru"); //$NON-NLS-1$

	private static ResourceBundle RESOURCE_BUNDLE = null;

	private Messages() {
	}

	/**
	 * Сообщение по ключу; для неизвестного ключа - сам ключ в восклицательных знаках.
	 */
	public static String getString(String key) {
		try {
			return getResourceBundle().getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * Сообщение по ключу с подстановкой аргументов {0}, {1}...
	 */
	public static String getString(String key, Object... arguments) {
		return MessageFormat.format(getString(key), arguments);
	}

	private static ResourceBundle getResourceBundle() {
		if (RESOURCE_BUNDLE == null) {
			RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, BUNDLE_LOCALE);
		}
		return RESOURCE_BUNDLE;
	}
}
