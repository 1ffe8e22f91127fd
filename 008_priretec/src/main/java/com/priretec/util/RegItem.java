package com.priretec.util;

/**
 * DAO для работы с реестром (главным) конкретного объекта
 * @param <T> - класс унаследованый от DBMSObject, для которого создается DAO
 */
public class RegItem<T extends DBMSObject> {
    /** префикс запросов для работы с реестром */
    private final String queryPrefix;
    /** указание, использовать кэш для реестра */
    private final boolean useCache;
    /** assistent для объекта реестра  */
    private final IKeepAssistent<T> keepAssistent;

    /**
     * One descriptor per annotated class; it holds a single shared assistant instance.
     */
    public RegItem(String queryPrefix, boolean useCache, IKeepAssistent<T> keepAssistent) {
        super();
        this.queryPrefix = queryPrefix;
        this.useCache = useCache;
        this.keepAssistent = keepAssistent;
    }

    public IKeepAssistent<T> getKeepAssistent() {
        return keepAssistent;
    }

    public String getQueryPrefix() {
        return queryPrefix;
    }

    public boolean isUseCache() {
        return useCache;
    }

    @Override
    public String toString() {
        // Used in the debug log when RegItemFinder creates a descriptor.
        return queryPrefix + ", useCache= " + useCache + ", keepAssistent= " + keepAssistent;
    }
}
