/*
 * Makes ResourceBundle.getBundle look only for XML property files. For each candidate locale it
 * builds a resource name from the base name and locale, loads that resource through the given
 * class loader and wraps the stream in an XMLResourceBundle.
 */
package com.priretec.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Управление загрузкой ResourceBundle из XML-файлов свойств
 * (&lt;имя&gt;_&lt;локаль&gt;.xml в формате Properties.loadFromXML), см. XMLResourceBundle.
 */
public class XMLResourceBundleControl extends ResourceBundle.Control {
    private static final String XML = "xml"; //$NON-NLS-1$

    @Override
    public List<String> getFormats(String baseName) {
        // Offering only this format means class bundles and .properties files are never searched.
        return Collections.singletonList(XML);
    }

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
            throws IllegalAccessException, InstantiationException, IOException {
        if (!XML.equals(format)) {
            return null;
        }
        // Example: base name com.x.Msg with locale ru gives com/x/Msg_ru.xml.
        String resourceName = toResourceName(toBundleName(baseName, locale), format);
        URL url = loader.getResource(resourceName);
        // Null tells getBundle there is no file for this locale, so it goes on to the next
        // candidate.
        if (url == null) {
            return null;
        }
        URLConnection connection = url.openConnection();
        if (reload) {
            // On reload caches are bypassed, so an edited file is read fresh.
            connection.setUseCaches(false);
        }
        InputStream stream = connection.getInputStream();
        // The stream is closed even when parsing fails.
        try {
            return new XMLResourceBundle(stream);
        } finally {
            stream.close();
        }
    }
}
