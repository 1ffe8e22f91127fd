/*
 * Looks up localized strings in the Messages resource bundle, which loads on first use. A missing
 * key, or a bundle that cannot be found, gives the key wrapped in exclamation marks, for example
 * "!X!" for key X. The varargs overload fills MessageFormat placeholders with its arguments.
 */
package com.priretec.courier.sml.j2ee.ui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.priretec.courier.sml.j2ee.ui.Messages";

	private static ResourceBundle RESOURCE_BUNDLE;

	private Messages() {}

	public static String getString(String key) {
		try {
			return getResourceBundle().getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	private static ResourceBundle getResourceBundle() {
		if (RESOURCE_BUNDLE == null) {
			RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
		}
		return RESOURCE_BUNDLE;
	}

	public static String getString(String key, Object... obj) {
		String msgFormat = getString(key);
		MessageFormat msg = new MessageFormat(msgFormat);
		return msg.format(obj);
	}

}
