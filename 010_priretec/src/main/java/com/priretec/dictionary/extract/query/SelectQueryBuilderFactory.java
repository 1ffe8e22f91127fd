package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.Table;
import com.priretec.util.Msg;

import java.lang.reflect.Constructor;

/**
 * Фабрика для создания объектов SelectQueryBuilder.
 * 
 *
 */
class SelectQueryBuilderFactory {
    
    /**
     * Создает экземпляр <code>SelectQueryBuilder</code> для указанной таблицы базы данных
     * 
     * @param table таблица
     * @return запросный билдер
     */
    static SelectQueryBuilder createBuilder(Table table) {
    	// The class name comes from the dialect: for "SQL92" it loads SQL92SelectQueryBuilder in
    	// this package. That class needs a constructor taking Table. Any failure is logged,
    	// reported, and falls back to SQL89SelectQueryBuilder.
    	String sqlType = table.getDataBase().getSQLType();
    	String className = SelectQueryBuilder.class.getPackage().getName()+'.'+sqlType+"SelectQueryBuilder"; //$NON-NLS-1$
    	try {
    		Class<?> cls = Class.forName(className);
    		Constructor<?> init = cls.getDeclaredConstructor(Table.class);
    		return (SelectQueryBuilder)init.newInstance(table);
    	} catch (Exception ex) {
            Msg.logStackTrace(ex);
            Msg.message(Msg.ALERT, Messages.getString("SelectQueryBuilderFactory.classLoadingError")+className+": "+ex); //$NON-NLS-1$ //$NON-NLS-2$
    		return new SQL89SelectQueryBuilder(table);
    	}
    }
    
}
