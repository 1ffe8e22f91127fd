/*
 * Looks up text by key in an XML-backed resource bundle that is loaded once, when the class
 * initializes. The raw text goes through StringTools.compile. The overloads that take arguments
 * then fill MessageFormat placeholders such as {0}.
 */
package com.priretec.courier.ext;

import com.priretec.util.StringTools;
import com.priretec.util.xml.XMLResourceBundleControl;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessagesExtUtil {
	
	private static final String BUNDLE_NAME = "com.priretec.courier.ext.MessagesExtUtil"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME, new XMLResourceBundleControl());

	private MessagesExtUtil() {
	}

	public static String getString(String key) {
		try {
			return StringTools.compile(RESOURCE_BUNDLE.getString(key));
		} catch (MissingResourceException e) {
			// A missing key does not throw. It returns the key wrapped in exclamation marks, so
			// key "title" gives "!title!". The formatting overloads then format that marker text.
			return '!' + key + '!';
		}
	}
	
	public static String getString(String key, Object obj) {
		// Overload resolution picks this method for any single argument, including an Object[]. So
		// an array passed here fills only {0} as one value.
		MessageFormat msg = new MessageFormat(getString(key));
		return msg.format(new Object[]{ obj });
	}
	
	public static String getString(String key, Object ... obj) {
		MessageFormat msg = new MessageFormat(getString(key));
		return msg.format(obj);		
	}
	
}
