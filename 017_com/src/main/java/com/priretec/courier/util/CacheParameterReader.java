package com.priretec.courier.util;

import com.priretec.courier.app.Session;

import org.w3c.dom.Element;

/**
 * Класс для чтения параметра кэширования
 */
public class CacheParameterReader {

    public static final String ATTR_CACHE = "cache";
    public static final String PARAM_AUTO = "auto";

    private static CacheParameterReader instance;

    private CacheParameterReader() {
    }

    public static CacheParameterReader getInstance() {
        if (instance == null) {
            instance = new CacheParameterReader();
        }
        return instance;
    }

    /**
     * Определяет нужно ли использовать кэширование для данного документа
     *
     * @param xroot элемент описания документа
     * @return нужно ли использовать кэширование или нет
     */
    public boolean isUseCache(Element xroot) {
        return isUseCache(xroot, ATTR_CACHE);
    }

    public boolean isUseCache(Element xroot, String attrCache) {
        String paramCache = Session.getSession().getConfig().getProperty("CacheDescription", PARAM_AUTO);
        if (PARAM_AUTO.compareToIgnoreCase(paramCache) == 0) {
            paramCache = xroot.getAttribute(attrCache);
        }
        // Only "true" in any case gives true; any other value, or an absent attribute, means no
        // caching.
        return Boolean.valueOf(paramCache);
    }

}
