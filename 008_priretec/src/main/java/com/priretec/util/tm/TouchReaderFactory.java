/*
 * Builds a reader provider from configuration: reads TouchMemory.Port, takes the first
 * ITouchReaderProvider that ServiceLoader finds, and opens it on that port with the application
 * name.
 */
package com.priretec.util.tm;

import com.priretec.util.ConfigProp;

import java.util.Iterator;
import java.util.ServiceLoader;

import ru.priretec.clf.Log;

public class TouchReaderFactory {
    private static Log logger = Log.getLogger(TouchReaderFactory.class.getName());
    private static TouchReaderFactory instance; 
    public static TouchReaderFactory getInstance() {
        if (instance == null)
            instance = new TouchReaderFactory();
        return instance;
    }

    /**
     * A missing port, no provider, or any Throwable, Errors included, yields null; failures are
     * logged as severe.
     */
    public ITouchReaderProvider getTouchReader(ConfigProp prop, String appName) {
        ITouchReaderProvider result = null;
        try {
            String port = prop.getProperty("TouchMemory.Port");
            if (port != null) {
                ServiceLoader<ITouchReaderProvider> loader = ServiceLoader.load(ITouchReaderProvider.class);
                Iterator<ITouchReaderProvider> iterator = loader.iterator();
                if (iterator.hasNext()) {
                    result = iterator.next();
                    result.createTouchReader(port, appName);
                }
            }
        } catch (Throwable ex) {
            logger.severe("Ошибка инициализации считывателя Touch Memory: ", ex);
            // result may already hold the provider when createTouchReader throws, so it is cleared
            // to avoid returning a half-opened one.
            result = null;
        }
        return result;
    }
}
