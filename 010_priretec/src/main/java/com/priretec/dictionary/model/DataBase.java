/*
 * Describes one dictionary database: its label, system flag, configuration file, optional data URL
 * override and JAXB-mapped tables. Connections are opened on demand. The system database uses
 * DBMS.getSystemDBMS and is not closed here; any other database is built from its config file and
 * closed after use. hasScrollableCursor and getSQLType each open a connection once and cache the
 * answer, falling back to false and "SQL92" on any exception. init points each loaded table back
 * to this database, and it runs once.
 */
package com.priretec.dictionary.model;

import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Описание базы данных.
 * 
 */
public class DataBase {

    //Обозначение базы данных.
    private String label;
    
    //Признак системной базы.
    private boolean systemDB;
    
    //Файл с параметрами настройки 
    //используемой базы данных.
    private File cfgFile;

    //Таблицы, принадлежащие базе данных.
    private List<Table> tables;
    
    /**
     * Set once init has assigned this database to the tables. Tables added later are not assigned
     * by init.
     */
    private boolean tablesInit;

    //Поддержка прокручивающихся (scrollable) курсоров
    private Boolean scrollableCursor;
    
    private String  sqlType;
    
    //URL базы данных.
    private String dataURL;

    public DataBase() {

    }
    
    public DataBase(String label, boolean systemDB, File cfgFile) {
      this.label    = label;
      this.systemDB = systemDB;
      this.cfgFile  = cfgFile;
    }
    
    public String toString() {
        return label;
    }
    
    @XmlAttribute
    public String getLabel() {
        return label;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }

    @XmlAttribute
    public boolean isSystemDB() {
        return systemDB;
    }

    public void setSystemDB(boolean systemDB) {
        this.systemDB = systemDB;
    }

    @XmlAttribute
    public File getCfgFile() {
        return cfgFile;
    }

    public void setCfgFile(File cfgFile) {
        this.cfgFile = cfgFile;
    }

	public String getCfgFileName() {
		// With no file, the name is null.
		return cfgFile == null ? null : cfgFile.getPath();
	}
	
	public void setCfgFileName(String cfgFileName) {
		cfgFile = new File(cfgFileName);
	}

    @XmlElement(name="table")
    public List<Table> getTables() {
        return tables;
    }

	public void setTables(List<Table> tables) {
        this.tables = tables;
    }

	public void setDataURL(String dataURL) {
		this.dataURL = dataURL;
	}

	public boolean hasTables() {
		return tables != null && !tables.isEmpty();
	}
	
    /**
     * Creates the list on first use, so addTable and removeTable work before any list has been
     * set.
     */
    private List<Table> tables() {
      if(tables==null) tables = new ArrayList<Table>();
      return tables;
    }

    void init() {
        if(!tablesInit && tables!=null) {
          Iterator<Table> iter = tables.iterator();
          while(iter.hasNext()) {
            Table table = iter.next();
            table.assignDataBase(this);
          }
          tablesInit = true;
        }
    }
    
    Table getTableByName(String systemName) {
    	if (hasTables()) {
	        Iterator<Table> i = tables.iterator();
	        while(i.hasNext()) {
	            Table table = i.next();
	            // Exact, case-sensitive match. Returns the first match, or null when there are no
	            // tables or no match.
	            if(table.getSystemName().equals(systemName))  return table;
	        }
    	}
        return null;
    }

    public void addTable(Table table) {
      tables().add(table);
    }
    
    void removeTable(Table table) {
      tables().remove(table);
    }
    
    DBMS openConnection() throws Exception {
      DBMS db;
	  if(isSystemDB()) {
        db = DBMS.getSystemDBMS();
        if(db==null) throw new IllegalStateException("DBMS.getSystemDBMS()==null"); //$NON-NLS-1$
      } else {
	      // A non-empty dataURL overrides the Database.DataURL key read from the config file.
	      ConfigProp cfgProp = new ConfigProp(cfgFile.getPath());
          if(dataURL!=null && dataURL.length()>0)
            cfgProp.put("Database.DataURL",dataURL); //$NON-NLS-1$
          db = new DBMS(cfgProp);
          db.openConnection();
      }
      return db;
    }

    /**
     * The system connection is shared, so only the other databases are closed here.
     */
    void closeConnection(DBMS db) throws Exception {
    	if(!isSystemDB())
    		db.closeConnection();
    }
    
    public boolean hasScrollableCursor() {
        if(scrollableCursor==null) {
            try {
                DBMS db = openConnection();
                try {
                    scrollableCursor = db.hasScrollableCursor();
                } finally {
                    closeConnection(db);
                }
            } catch (Exception exc) {
                // Any failure, including a connection error, caches false, and the check is not
                // tried again.
                scrollableCursor = false;
            }
        }
        return scrollableCursor;
    }

    /**
     * Возвращает тип SQL-диалекта базы данных
     * @return тип SQL-диалекта
     */
    public String getSQLType() {
        if(sqlType==null) {
            try {
                DBMS db = openConnection();
                try {
                    sqlType = db.getSQLType();
                } finally {
                    closeConnection(db);
                }
            } catch (Exception exc) {
            	// If the dialect cannot be read, "SQL92" is cached, and the query factory then
            	// looks for an SQL92-prefixed builder class.
            	sqlType = "SQL92"; //$NON-NLS-1$
            }
        }
        return sqlType;
    }
    
}
