package com.priretec.ui.agenda;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Сообщения редакторов расписания (набор com/priretec/ui/agenda/messages.properties).
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.priretec.ui.agenda.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Сообщение по ключу; для неизвестного ключа - сам ключ в восклицательных знаках.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
