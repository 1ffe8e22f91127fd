/*
 * Loads named SQL texts once from an XML resource into a static map and looks them up by name.
 * init must run before getQuery.
 */
package ru.priretec.backup.utils;

import com.priretec.util.QueryReader;

import java.util.Map;
import java.util.Properties;

public class QueryHolder {
    private static Map<String,String> querySet;
    
    public static void init(Properties info) throws Exception {
        String qset = info.getProperty("BackUpManager.QuerySet");
        // This resource path is used when the property is absent.
        if(qset == null) qset = "ru/priretec/backup/sql/msacc97.xml";

        // Uses the thread's context class loader and falls back to the system loader.
        ClassLoader resourceLoader = Thread.currentThread().getContextClassLoader();
    	if (resourceLoader == null)
    		resourceLoader = ClassLoader.getSystemClassLoader();
        
        final QueryReader reader = new QueryReader(resourceLoader);
        reader.runParse(qset);
        querySet = reader.getSqlTable();
    }

    /**
     * Returns null for an unknown name.
     */
    public static String getQuery(String name) {
        return querySet.get(name);
    }
}
