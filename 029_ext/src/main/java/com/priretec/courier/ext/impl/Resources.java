/*
 * Looks up localized messages in this package's Messages bundle, optionally formatting them with
 * MessageFormat arguments.
 */
package com.priretec.courier.ext.impl;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Resources
{

    private static final String BUNDLE_NAME = "com.priretec.courier.ext.impl.Messages";

    private Resources()
    {
    }

    public static String getString(String key)
    {
        try
        {
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (MissingResourceException e)
        {
            // A missing key or bundle yields the key between exclamation marks instead of an
            // exception: "abc" gives "!abc!".
            return '!' + key + '!';
        }
    }

    public static String getString(String key, Object... obj)
    {
        // The found pattern, or the !key! fallback, is formatted with the arguments, so {0} takes
        // the first one.
        MessageFormat msg = new MessageFormat(getString(key));
        return msg.format(obj);
    }

}
