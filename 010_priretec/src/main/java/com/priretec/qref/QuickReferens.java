package com.priretec.qref;

import com.priretec.util.ConfigProp;
import com.priretec.util.xml.XMLPersistence;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * QRef API для прикладного приложения.
 * Глобальная конфигурация QuickReferens.
 */

public class QuickReferens {

	/**
	 * Список источников данных.
	 * Обновляется при загрузке конфигурации loadQRefList.
	 */
	private static ChangeListenerHashMap<String, DataSource> dataSourceMap=new ChangeListenerHashMap<String, DataSource>();

	/**
	 * Список наборов данных.
	 * Обновляется при загрузке конфигурации loadQRefList.
	 */
	private static ChangeListenerHashMap<String, Dictionary> tableMap=new ChangeListenerHashMap<String, Dictionary>();
	
	/**
	 * Возвращает коллекцию наборов данных QRef
	 */
	public static Collection<Dictionary> getDictionaries() {
		return tableMap.values();
	}
	
	/**
	 * Возвращает Map наборов данных QRef
	 */
	public static Map<String, Dictionary> getDictionaryList() {
		// The live map is returned. A put or remove on it marks it changed, so the next save
		// writes the file.
		return tableMap;
	}
	
	/**
	 * Возвращает набор данных QRef по системному имени таблицы БД
	 * @param table системное имя таблицы БД
	 */
	public static Dictionary getDictionary(String table) {
		return tableMap.get(table);
	}

	/**
	 * Возвращает отсортированный список справочников
	 */
	public static List<Dictionary> getSortedDictionaryList() {
		List<Dictionary> result=new ArrayList<Dictionary>(tableMap.values());
		// Sorting requires Dictionary to be Comparable.
		Collections.sort(result);
		return result;
	}
	
	/**
	 * Возвращает отсортированный список справочников
	 * @deprecated
	 */
	@Deprecated
	public static Vector<Dictionary> getSortedDictionaryVector() {
		Vector<Dictionary> result=new Vector<Dictionary>(tableMap.values());
		Collections.sort(result);
		return result;
	}
	
	/**
	 * Возвращает коллекцию источников данных QRef
	 */
	public static Collection<DataSource> getDataSources() {
		return dataSourceMap.values();
	}
	
	/**
	 * Возвращает Map источников данных QRef
	 */
	public static Map<String, DataSource> getDataSourceList() {
		return dataSourceMap;
	}

	/**
	 * Возвращает источник данных QRef по имени источника
	 * @param name системное имя источника
	 */
	public static DataSource getDataSource(String name) {
		return dataSourceMap.get(name);
	}

	/**
     * Return QuickReferens configuration file quickref.xml.
     * Use parameter "QuickReferens.ConfigFileName" or 
     * "GlobalConfigDir" and makeup quickref.xml.  
     * @param prop Property
     * @return File
     */
	public static File getConfigFile(Properties prop) {
        File configFile;
		// An explicit file name wins. Otherwise the file is quickref.xml under GlobalConfigDir,
		// which defaults to "config".
		String fname=prop.getProperty("QuickReferens.ConfigFileName"); //$NON-NLS-1$
        if(fname!=null) {
        	configFile=new File(fname);
        } else {
        	configFile=new File(prop.getProperty("GlobalConfigDir","config"),"quickref.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return configFile;
    }

	/**
	 * Загрузить список словарей QRefList
     * @param prop Property
	 */
	public static void loadQRefList(final ConfigProp prop) throws Exception {
		File configFile=getConfigFile(prop);
		loadQRefList(configFile);
	}

	/**
     * Загрузить список словарей QRefList из файла
     * @param configFile File
     */
    public static void loadQRefList(File configFile) throws Exception {
        // A missing file leaves the current maps as they are and raises no error.
        if(configFile.exists()) {
            QuickReferensConfig config = XMLPersistence.load(QuickReferensConfig.class, configFile.getAbsolutePath());
            // Any property change on a loaded data source or dictionary sets propertiesChanged,
            // which saving checks.
            PropertyChangeListener propertyChangeListener=new PropertyChangeListener() {
            	public void propertyChange(PropertyChangeEvent evt) {
            		propertiesChanged=true;
            	}
            };
            // Data sources must be filled first, because each dictionary looks up its source by
            // name. An unknown name leaves the dictionary with a null source.
            fillDataSourceList(config, propertyChangeListener);
            fillTableList(config, propertyChangeListener);
        }
    }

    private static void fillTableList(QuickReferensConfig config, PropertyChangeListener propertyChangeListener) {
    	// создадим таблицы
    	Collection<Dictionary> tableList=config.getTableList();
    	if(tableList!=null) {
    		for(Iterator<Dictionary> it=tableList.iterator(); it.hasNext();) {
    			Dictionary dictionary=it.next();
    			DataSource ds=getDataSource(dictionary.getDataSourceName());
    			dictionary.setDataSource(ds);
    			dictionary.addPropertyChangeListener(propertyChangeListener);
    			// An entry with the same system name is replaced. Entries absent from the file
    			// stay in the map.
    			tableMap.put(dictionary.getSystemName(), dictionary);
    		}
    		// The flag is reset so that loading alone does not count as a change. This happens
    		// only when the file had a table list.
    		tableMap.setChanged(false);
    	}
	}

	private static void fillDataSourceList(QuickReferensConfig config, PropertyChangeListener propertyChangeListener) {
    	Collection<DataSource> dataSourceList=config.getDataSourceList(); 
    	if(dataSourceList!=null) {
    		for(Iterator<DataSource> it=dataSourceList.iterator(); it.hasNext();) {
    			DataSource dataSource=it.next();
    			dataSource.addPropertyChangeListener(propertyChangeListener);
    			dataSourceMap.put(dataSource.getSystemName(), dataSource);
    		}
    		dataSourceMap.setChanged(false);
    	}
	}

    /**
     * Сохранить список словарей QRefList в файле
     * @param configFile File
     */
    public static void saveQRefList(File configFile) throws Exception {
        // Nothing is written unless a map or a loaded object changed.
        if(!isDataNotNull() || (!dataSourceMap.isChanged() && !tableMap.isChanged() && !propertiesChanged)) return;
        QuickReferensConfig config=new QuickReferensConfig();  
        
    	config.setDataSourceList(getDataSources());
    	config.setTableList(getDictionaries());
        
        String fname=configFile.getAbsolutePath();

        // For quickref.xml this gives quickref.temp, and the previous copy is kept as
        // quickref.save. A path without a dot yields a bare "temp" and "save".
        File temp=new File(fname.substring(0,fname.lastIndexOf(".")+1)+"temp"); //$NON-NLS-1$ //$NON-NLS-2$
        XMLPersistence.save(config, temp.getPath(), "Windows-1251"); //$NON-NLS-1$
        
        File prevfile=new File(fname.substring(0,fname.lastIndexOf(".")+1)+"save");	//$NON-NLS-1$ //$NON-NLS-2$
        if(prevfile.exists()) prevfile.delete();
        
        // The new content is written to the temp file first. The old file then becomes the .save
        // copy before the temp file takes its name.
        if(configFile.exists() && !configFile.renameTo(prevfile)) throw new IOException("Cannot rename "+fname); //$NON-NLS-1$
        if(!temp.renameTo(configFile)) throw new IOException("Cannot rename "+temp.getPath()); //$NON-NLS-1$
        dataSourceMap.setChanged(false);
        tableMap.setChanged(false);
        propertiesChanged=false;
    }
    
    /**
     * Сохранить справочники
     * @throws Exception
     */
    public static void saveQRefList(Properties prop) throws Exception {
    	File cfgFile=getConfigFile(prop);
        saveQRefList(cfgFile);
    }
    
    private static boolean isDataNotNull() {
    	return (dataSourceMap!=null && tableMap!=null);
    }
    
    protected static boolean propertiesChanged;
    
    /**
     * Only put and remove set the changed flag.
     */
    static class ChangeListenerHashMap<K, V> extends HashMap<K, V> {
		private static final long serialVersionUID = -541635974486703179L;
		
		private boolean changed;
		
		@Override
		public V put(K key, V value) {
			changed=true;
			return super.put(key, value);
		}
		
		@Override
		public V remove(Object key) {
			changed=true;
			return super.remove(key);
		}

		public boolean isChanged() {
			return changed;
		}

		public void setChanged(boolean changed) {
			this.changed = changed;
		}

    }
}
