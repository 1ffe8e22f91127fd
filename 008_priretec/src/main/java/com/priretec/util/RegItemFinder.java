/*
 * Builds a RegItem descriptor from a class's RegItemDefinition annotation and caches it by class
 * name. The assistant is created with its no-argument constructor. register adds descriptors for
 * classes without the annotation. A single instance is created lazily through getInstance.
 */
package com.priretec.util;

import com.priretec.util.db.annotation.RegItemDefinition;

import java.util.HashMap;
import java.util.Map;

import ru.priretec.clf.Log;

public class RegItemFinder {
    private static final Log LOGGER = Log.getLogger(RegItemFinder.class.getName());

    private static RegItemFinder instance;

    public static RegItemFinder getInstance() {
        if (instance == null) {
            instance = new RegItemFinder();
        }
        return instance;
    }

    /** store for regItems by name object class */
    private Map<String, RegItem<?>> regItems = new HashMap<String, RegItem<?>>();

    /**
     * Ищет описатель регистратора для объекта
     * @param cls - класс объекта для поиска регистратора
     * @return описатель регистратора или null, если класс не помечен RegItemDefinition
     */
    @SuppressWarnings("unchecked")
    public <T extends DBMSObject> RegItem<T> find(Class<?> cls) {
        // Cached entries, including ones added by register, take priority over the annotation.
        RegItem<T> result = (RegItem<T>) regItems.get(cls.getName());
        if (result != null) {
            return result;
        }
        Class<RegItemDefinition> annotationClass = RegItemDefinition.class;
        boolean annotationPresent = cls.isAnnotationPresent(annotationClass);
        // Classes without the annotation are not cached, so each call checks again.
        if (!annotationPresent) {
            return null;
        }

        RegItemDefinition annotation = cls.getAnnotation(annotationClass);
        try {
            IKeepAssistent<T> keepAssistent = (IKeepAssistent<T>) annotation.assistent().newInstance();
            result = new RegItem<T>(annotation.queryPrefix(), annotation.useCache(), keepAssistent);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.info("create new RegItem: " + result.toString());
            }
            regItems.put(cls.getName(), result);
        } catch (Exception ex) {
            // If the assistant cannot be created, the error is logged, nothing is cached and null
            // is returned, so the next call tries again.
            LOGGER.severe("ERROR create new IKeepAssistent: " + annotation.assistent().getName(), ex);
        }

        return result;
    }

    /**
     * Регистрирует описатель для класса, не помеченного RegItemDefinition.
     */
    public void register(Class<?> cls, RegItem<?> item) {
        // Replaces any entry for the same class name, including one built from the annotation.
        regItems.put(cls.getName(), item);
    }
}
