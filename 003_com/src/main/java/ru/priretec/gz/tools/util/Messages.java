/*
 * Looks up localized message strings from one resource bundle, loaded once when the class
 * initializes, and can fill their placeholders with MessageFormat.
 */
package ru.priretec.gz.tools.util;

import com.priretec.util.xml.XMLResourceBundleControl;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Helper class to get messages from the resource bundle.
 * 
 */
public class Messages
{
	private static String BUNDLE_NAME = "ru.priretec.gz.tools.util.Messages";

	private static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new XMLResourceBundleControl());

	private Messages() {}

	public static String getMessage(String key)
	{
		return RESOURCE_BUNDLE.getString(key);
	}
	
	/**
	 * A call with only a key binds to the overload above and skips MessageFormat, so quotes and
	 * braces in that pattern stay literal.
	 */
	public static String getMessage(String key, Object... arguments)
	{
		String pattern = RESOURCE_BUNDLE.getString(key);
		return MessageFormat.format(pattern, arguments);
	}
}
