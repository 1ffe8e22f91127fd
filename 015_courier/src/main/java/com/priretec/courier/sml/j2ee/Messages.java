/*
 * Looks up localized strings in a resource bundle that is loaded on first use. A missing key
 * returns "!key!".
 */
package com.priretec.courier.sml.j2ee;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.priretec.courier.sml.j2ee.Messages"; //$NON-NLS-1$

	private static ResourceBundle RESOURCE_BUNDLE = null; 
	
	private Messages(){
	}
	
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

	/**
	 * The looked-up text is used as a MessageFormat pattern; pattern "{0} failed" with argument
	 * "lock" gives "lock failed".
	 */
	public static String getString(String key, Object... obj) {
		String msgFormat = getString(key);
		MessageFormat msg = new MessageFormat(msgFormat);
		return msg.format(obj);
	}

}
