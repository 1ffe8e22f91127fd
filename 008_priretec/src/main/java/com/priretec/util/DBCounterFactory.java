package com.priretec.util;

import java.sql.SQLException;
import java.util.ServiceLoader;

/**
 * Фабрика класса для работы со счетчиком objectId
 *
 */

public class DBCounterFactory {
	
	/**
	 * Configuration key holding the counter class, given as a full or simple class name.
	 */
	public static final String COUNTER_CLASS_NAME = "DBCounterClassName";
	public static final String DEFAULT_COUNTER_CLASS_NAME = "com.priretec.util.DBCounterDataSource";

    private static DBCounterFactory instance;
    private IDBCounter dbCounter;
    
    /**
     * Only implementations registered for ServiceLoader are considered. An exact full-name match
     * wins at once. Otherwise a simple-name match is used, the last one found winning, and then
     * the registered default class. If none match, dbCounter stays null and every call fails.
     */
    private DBCounterFactory() {

		ConfigProp prop = ConfigFactory.getDefaultConfig();
		String name = prop.getProperty(COUNTER_CLASS_NAME, DEFAULT_COUNTER_CLASS_NAME);
		
		try {
			
			IDBCounter counterBySmallName = null;
			IDBCounter counterDefault = null;
			
			for (IDBCounter counter: ServiceLoader.load(IDBCounter.class)) {
				
				String fullName = counter.getClass().getName();
				
				int i = fullName.lastIndexOf('.');
				// A class in the default package gets an empty simple name, so it can only be
				// chosen by full name.
				String smallName = i >= 0? fullName.substring(i + 1) : "";
				
				if (fullName.equals(name)) {
		  			dbCounter = counter;
		  			break;
				} else
				if (smallName.equals(name)) {
					counterBySmallName = counter;
				} else 
				if (DEFAULT_COUNTER_CLASS_NAME.equals(fullName)) {
					counterDefault = counter;
				}
			}
			
			if (dbCounter == null) {
				dbCounter = counterBySmallName != null? counterBySmallName: counterDefault; 
			}
		} 
		catch (Exception e) {
			throw new RuntimeException("Ошибка инициализации счетчика!");
		}
    }

    /**
     * Built on first use; the configuration is read only then, so later changes to the counter
     * class setting have no effect.
     */
    public static synchronized DBCounterFactory getInstance() {
        if (instance == null) {
            instance = new DBCounterFactory();
        }
        return instance;
    }
    
    public int getNextValue(DBMS db, String name) throws SQLException {
    	return dbCounter.getNextValue(db, name); 
    }
    
    public <T extends DBMSObject> int getNextValue(DBMS db, Class<T> cls) throws SQLException {

        @SuppressWarnings({ "unchecked" })
        RegItem<T> regItem = (RegItem<T>)RegItemFinder.getInstance().find(cls);
        return getNextValue(db, regItem);
    }
    
    /**
     * Возвращает новое значение первичного ключа объекта, зарегистрированного
     * с помощью поля queryPrefix. Имя счетчика составляется из queryPrefix и "ID".
     * 
     * @param regItem зарегистрированный объект, для которого необходимо
     *                получить новое значение первичного ключа.
     * @return новое значение первичного ключа зарегистрированного объекта
     * @throws SQLException возбуждается в случае любой ошибки БД
     */
    public <T extends DBMSObject> int getNextValue(DBMS db, RegItem<T> regItem) throws SQLException {
        // The counter name is the query prefix plus "ID", for example prefix "Doc" gives counter
        // "DocID".
        return dbCounter.getNextValue(db, regItem.getQueryPrefix() + "ID");
	}
     
	/**
	 * сброс значения счетчика ID
	 * 
	 * @param name название счетчика (таблицы)
	 * @param tableName название таблицы БД
	 * @return новое значение счетчика (таблицы) уникального кода
	 */

	public int resetCounterValue(DBMS db, String name, String tableName) throws SQLException {
		return dbCounter.resetCounterValue(db, name, tableName);		
	}
}
