/*
 * Looks up texts in an XML-backed resource bundle loaded once at class initialisation. A missing
 * key returns the key wrapped in exclamation marks, for example "!title!". The argument form
 * passes the looked-up text through MessageFormat.
 */
package com.priretec.courier.ext;

import com.priretec.util.StringTools;
import com.priretec.util.xml.XMLResourceBundleControl;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessagesGZ  {
    private static final String BUNDLE_NAME = "com.priretec.courier.ext.MessagesGZ"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME
            , new XMLResourceBundleControl());
    
    private MessagesGZ() { }
    
    public static String getString(String key) {
        try {
            return StringTools.compile(RESOURCE_BUNDLE.getString(key));
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
    
    /**
     * A call with only a key resolves to the one-argument overload, not to this one.
     */
    public static String getString(String key, Object ... args){
    	MessageFormat msg = new MessageFormat(getString(key));
    	return msg.format(args);
    }
}
