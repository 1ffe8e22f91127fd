/*
 * Describes one data source and hands out a DBMS object for it. Each setter builds a
 * PropertyChangeEvent from the old and new value and passes it to the single listener field. The
 * default listener only raises propertyChanged, which getDBMS reads to decide whether its softly
 * cached DBMS may be reused. getDBMS returns one of three things: the program's system DBMS, the
 * cached one, or a new DBMS built from the fields and propList, opened and then cached.
 */
package com.priretec.qref;

import com.priretec.qrefui.Messages;
import com.priretec.util.DBMS;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Класс для описания источника данных
 */
public class DataSource {
	// уникальное имя источника данных
	private String systemName = "";
	// признак использования базы данных данной программы
	private boolean systemDB;
	// имя класса драйвера для работы с источником данных
	private String driver = "sun.jdbc.odbc.JdbcOdbcDriver";
	// строка URL источника данных
	private String dbURL = "jdbc:odbc:CourierDB";
	// кодировка
	private String charSet = Messages.getString("DataSource.charset"); //$NON-NLS-1$
	// имя пользователя
	private String user = "";
	// пароль пользователя
	private String password = "";
	
	// дополнительные параметры
	private Map<String, String> propList = new HashMap<String, String>();
	
	/**
	 * Soft reference to the last opened DBMS; the garbage collector may clear it under memory
	 * pressure, after which getDBMS opens a fresh one.
	 */
	private SoftReference<DBMS> dbref;

	// обработчик события, возникающего при изменении свойства
	private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Marks the cached DBMS stale; only getDBMS resets it, after opening a replacement.
			propertyChanged = true;
		}
	};
	// флаг изменения свойства
	protected boolean propertyChanged;

	/**
	 * Возвращает объект-соединение с источником данных
	 */
	public DBMS getDBMS() throws EBadDataSource {
		try {
			// The system database bypasses the cache: on this path dbref and propertyChanged are
			// neither read nor updated.
			if (systemDB) {
				return DBMS.getSystemDBMS();
			}
			// Reuse needs an earlier connection and no setter call since then; get() returns null
			// once the referent is cleared, which falls through to rebuilding.
			if (dbref != null && !propertyChanged) {
				DBMS db = dbref.get();
				if (db != null) {
					return db;
				}
			}
			// Properties is a Hashtable and cannot hold a null value, which is why user, password
			// and charSet are checked before being put.
			Properties info = new Properties();
			info.put("Database.Driver", driver); //$NON-NLS-1$
			info.put("Database.DataURL", dbURL); //$NON-NLS-1$
			// информационные свойства
			if (user != null) {
				info.put("Database.Prop.user", user); //$NON-NLS-1$
			}
			if (password != null) {
				info.put("Database.Prop.password", password); //$NON-NLS-1$
			}
			if (charSet != null) {
				info.put("Database.Prop.charSet", charSet); //$NON-NLS-1$
			}
			// Extra entries go in after user, password and charSet, so a key such as "user"
			// overrides them. For example, "timeout" becomes "Database.Prop.timeout", while a
			// connection setting such as "Tuning.CheckerSelectQuery" becomes the DBMS key
			// "Database.Tuning.CheckerSelectQuery". A null value here fails the put and ends as
			// EBadDataSource.
			for (Iterator<String> it = propList.keySet().iterator(); it.hasNext(); ) {
				String key = it.next();
				String val = propList.get(key);
				info.put((key.startsWith("Tuning.") ? "Database." : "Database.Prop.") + key, val); //$NON-NLS-1$ //$NON-NLS-2$
			}
			DBMS db = new DBMS(info);
			// The connection is opened before caching, so if it fails, dbref and propertyChanged
			// keep their old values and the next call tries again.
			db.openConnection();
			dbref = new SoftReference<DBMS>(db);
			propertyChanged = false;
			return db;
		} catch (Exception e) {
			// Any exception from the steps above, runtime ones included, is rethrown as
			// EBadDataSource with the original as its cause.
			throw (EBadDataSource)new EBadDataSource(e.toString()).initCause(e);
		}
	}

	@XmlAttribute(name = "systemname")
	public String getSystemName() {
		return systemName;
	}


	public void setSystemName(String systemName) {
		// The event is built before the assignment so it carries the previous value; every setter
		// below follows the same pattern.
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "systemName", this.systemName, systemName);
		this.systemName = systemName;
		propertyChangeListener.propertyChange(evt);
	}


	@XmlAttribute(name = "systemdatabase")
	public boolean isSystemDB() {
		return systemDB;
	}


	public void setSystemDB(boolean systemDB) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "systemDB", this.systemDB, systemDB);
		this.systemDB = systemDB;
		propertyChangeListener.propertyChange(evt);
	}


	@XmlAttribute(required=true)
	public String getDriver() {
		return driver;
	}


	public void setDriver(String driver) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "driver", this.driver, driver);
		this.driver = driver;
		propertyChangeListener.propertyChange(evt);
	}


	@XmlAttribute(name = "database")
	public String getDbURL() {
		return dbURL;
	}


	public void setDbURL(String dbURL) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "dbURL", this.dbURL, dbURL);
		this.dbURL = dbURL;
		propertyChangeListener.propertyChange(evt);
	}


	@XmlAttribute(name = "charset")
	public String getCharSet() {
		return charSet;
	}


	public void setCharSet(String charSet) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "charSet", this.charSet, charSet);
		this.charSet = charSet;
		propertyChangeListener.propertyChange(evt);
	}


	@XmlAttribute
	public String getUser() {
		return user;
	}


	public void setUser(String user) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "user", this.user, user);
		this.user = user;
		propertyChangeListener.propertyChange(evt);
	}


	@XmlAttribute
	public String getPassword() {
		return password;
	}


	public void setPassword(String password) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "password", this.password, password);
		this.password = password;
		propertyChangeListener.propertyChange(evt);
	}


	/**
	 * The live map is returned, so edits made through it fire no event and leave the cached DBMS
	 * in use.
	 */
	public Map<String, String> getPropList() {
		return propList;
	}


	public void setPropList(Map<String, String> propList) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "propList", this.propList, propList);
		this.propList = propList;
		propertyChangeListener.propertyChange(evt);
	}


	@Override
	public String toString() {
		return systemName;
	}
	
	@Override
	public boolean equals(Object o) {
		// Equality rests on systemName alone, so two sources with the same name but different
		// drivers or URLs compare equal.
		return (o != null) && (
				(this == o) ||
				(getSystemName().equals(((DataSource)o).getSystemName()))
			);
	}

	/**
	 * Replaces the one listener rather than adding another; afterwards setters no longer raise
	 * propertyChanged unless the new listener does.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeListener = listener;
	}
}
