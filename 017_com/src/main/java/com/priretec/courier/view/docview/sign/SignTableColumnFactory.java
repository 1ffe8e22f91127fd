/*
 * Builds the sign table's columns once per process and returns them. The column list comes from an
 * XML form config, whose path is the session property SignTableFormConfig or
 * Config/SignTableForm.xml when that property is null or empty. Each visible entry becomes a
 * column object chosen by its type name. If the config cannot be loaded, six built-in columns are
 * used instead.
 */
package com.priretec.courier.view.docview.sign;

import com.priretec.courier.app.Session;
import com.priretec.util.xml.XMLPersistence;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.clf.Log;

public class SignTableColumnFactory {
	
	private static SignTableColumnFactory instance;
	public static SignTableColumnFactory getInstance() {
		if (instance == null) {			
			instance = new SignTableColumnFactory();
		}		
		return instance;
	}
	
	private SignTableColumnFactory() {
		
	}
	
	public List<AbstractSignColumnInfo> columns = new ArrayList<AbstractSignColumnInfo>(6);

	private boolean init = false;
	
	public List<AbstractSignColumnInfo> getColumns() {
		if(!init) {
			// The flag is set before loading, so a failed or partial load is never retried and
			// later calls return the same list.
			init=true;
			String configFile = Session.getSession().getProperty("SignTableFormConfig");
			configFile = configFile != null && configFile.length() != 0 ?
			    configFile : "Config/SignTableForm.xml";
			boolean configFileExist = false;
			try {
				SignTableForm signTableForm = XMLPersistence.load(SignTableForm.class, configFile);
				// Set only after a successful load. A missing or unparsable file leaves it false,
				// so the defaults are used. An error inside the loop instead keeps the columns
				// already added.
				configFileExist = true;
			    List<Column> columnsConfigs = signTableForm.getColumn();
			    AbstractSignColumnInfo resultColumn = null;
			    for (Column column : columnsConfigs) {
			    	// Boolean.valueOf is true only for "true", ignoring case. Null or any other
			    	// text hides the column.
			    	if(Boolean.valueOf(column.getVisible())) {
			    	    resultColumn = null;	
			    		// An unknown type name makes Enum.valueOf throw, and a null one gives
			    		// NullPointerException. Either ends the loop in the generic catch,
			    		// skipping the remaining entries.
			    		switch (Enum.valueOf(SignTableColumns.class, column.getType())) {
							case SignAlgorithm:
								resultColumn = new SignAlgorithmColumn(column.getName(), column.getToolTip());
								break;
							case SignFormat:
								resultColumn = new SignFormatColumn(column.getName(), column.getToolTip());
								break;
							case SignKeyName:
								resultColumn = new SignKeyNameColumn(column.getName(), column.getToolTip());
								break;
							case State:
								resultColumn = new SignStateColumn(column.getName(), column.getToolTip());
								break;
							case SignDate:
								resultColumn = new SignDateColumn(column.getName(), column.getToolTip());
								break;	
							case SignLevel:
								resultColumn = new SignLevelColumn(column.getName(), column.getToolTip());
								break;	
			    		}
			    		if(resultColumn != null)
			    			columns.add(resultColumn);
			    	}
			    }
			    
			} catch (FileNotFoundException ignore) {
				
			} catch (Exception e) {
				Log.getLogger(SignTableColumnFactory.class.getName()).warning("Ошибка чтения конфигурации колонок", e);
			}
			
			if(!configFileExist)
				createDefaultcolumns();

		}

		return columns;
	}
	
	/**
	 * The list order is the display order used when no config file is loaded.
	 */
	private void createDefaultcolumns() {
		columns.add(new SignKeyNameColumn("Наименование", "Наименование ключа подписи"));
		columns.add(new SignAlgorithmColumn("Система", "Алгоритм подписи"));
		columns.add(new SignFormatColumn("Формат", "Формат подписи"));
		columns.add(new SignStateColumn("Статус", "Статус (верна/не верна)"));
		columns.add(new SignDateColumn("Создана", "Дата создания подписи"));
		columns.add(new SignLevelColumn("Тип", "Тип подписи"));
	}
}
