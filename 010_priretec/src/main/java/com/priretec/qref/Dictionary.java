/*
 * Describes a reference table on a DataSource and builds the SQL text used to read and change its
 * rows. The field list drives the query building. setFieldList records whether any field is a key,
 * and the private builders turn the fields into column lists, placeholder lists and WHERE
 * conditions. The public get*Query methods splice those pieces into templates. getFromName decides
 * the table name written into the queries, and isTableExist looks that name up through JDBC
 * metadata. Setters report each change to one listener whose default only sets propertyChanged;
 * setDataSource also updates dataSourceName.
 */
package com.priretec.qref;

import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class Dictionary implements Comparable<Dictionary> {
	// источник данных
	private DataSource dataSource;
	// имя источника данных
	private String dataSourceName;
	// уникальное имя справочника
	private String systemName;
	// название справочника
	private String name;
	// название таблицы в базе данных
	private String tableName;
	// признак большой таблицы
	private boolean largeTable;
	// только для чтения
	private boolean readOnly;
	// список полей справочника
	private FieldDesc[] fieldList = new FieldDesc[0];
	// признак наличия первичного ключа
	private boolean keyExist;
	// обработчик события, возникающего при изменении свойства
	private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			propertyChanged = true;
		}
	};
	// флаг изменения свойства
	protected boolean propertyChanged;

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int compareTo(Dictionary o) {
		// Orders dictionaries by display name through toString, so two entries with the same name
		// compare as equal.
		return this.toString().compareTo(o.toString());
	}

	/**
	 * Only dataSourceName is annotated for XML; the dataSource field is set only through
	 * setDataSource, so an object filled from XML holds a name but no DataSource until that call.
	 */
	@XmlTransient
	public DataSource getDataSource() {
		return dataSource;
	}


	public void setDataSource(DataSource dataSource) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "dataSource", this.dataSource, dataSource);
		this.dataSource = dataSource;
		propertyChangeListener.propertyChange(evt);
		// A second event follows through setDataSourceName, keeping the name in step with the
		// object; a null source gives a null name.
		setDataSourceName((dataSource != null) ? dataSource.getSystemName() : null);
	}

	@XmlAttribute(name = "datasource")
	public String getDataSourceName() {
		return dataSourceName;
	}


	public void setDataSourceName(String dataSourceName) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "dataSourceName", this.dataSourceName, dataSourceName);
		this.dataSourceName = dataSourceName;
		propertyChangeListener.propertyChange(evt);
	}

	@XmlAttribute(name = "systemname")
	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String sysname) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "systemName", systemName, sysname);
		systemName = sysname;
		propertyChangeListener.propertyChange(evt);
	}

	@XmlAttribute(name = "name")
	public String getName() {
		return name;
	}


	public void setName(String name) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "name", this.name, name);
		this.name = name;
		propertyChangeListener.propertyChange(evt);
	}

	@XmlAttribute(name = "tablename")
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "tableName", this.tableName, tableName);
		this.tableName = tableName;
		propertyChangeListener.propertyChange(evt);
	}

	@XmlAttribute(name = "largetable")
	public boolean isLargeTable() {
		return largeTable;
	}

	public void setLargeTable(boolean largeTable) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "largeTable", this.largeTable, largeTable);
		this.largeTable = largeTable;
		propertyChangeListener.propertyChange(evt);
	}

	@XmlAttribute(name = "readOnly")
	public boolean isReadOnly() {
		return readOnly;
	}


	public void setReadOnly(boolean readOnly) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "readOnly", this.readOnly, readOnly);
		this.readOnly = readOnly;
		propertyChangeListener.propertyChange(evt);
	}

	@XmlElement(name = "field")
	public FieldDesc[] getFieldList() {
		return fieldList;
	}


	public void setFieldList(FieldDesc[] fieldList) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "fieldList", this.fieldList, fieldList);
		this.fieldList = fieldList;
		// keyExist is recomputed from scratch on each call, so it is true only if the new array
		// holds a key field; a null array or element throws here.
		keyExist = false;
		for (int i = 0; i < fieldList.length; i++)
			if (fieldList[i].isKey()) {
				keyExist = true;
				break;
			}
		// The event is fired only after keyExist matches the new array.
		propertyChangeListener.propertyChange(evt);
	}

	public boolean isKeyExist() {
		return keyExist;
	}

	/**
	 * Проверка существования таблицы на источнике данных
	 */
	public boolean isTableExist() throws Exception {
		DBMS dbms = getDataSource().getDBMS();
		try {
			DatabaseMetaData dmd = dbms.getInfo();
			String localName = getFromName();
			// Metadata lookups match the case the database stores, so Cities is searched as CITIES
			// where identifiers are kept upper case; otherwise, if identifiers are not kept lower
			// case either, the name is passed as given.
			if (dmd.storesUpperCaseIdentifiers())
				localName = localName.toUpperCase();
			else if (dmd.storesLowerCaseIdentifiers())
				localName = localName.toLowerCase();
			// Null catalog and schema patterns do not narrow the search; a matching table or view
			// counts, so the first row is enough to return true.
			ResultSet rs = dmd.getTables(null, null, localName, new String[] { "TABLE", "VIEW" }); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				return rs.next();
			} finally {
				rs.close();
			}
		} finally {
			// Runs even when the metadata calls throw, so a non-system connection is closed on
			// every path.
			closeConnection(dbms);
		}
	}

	/**
	 * Закрыть соединение, если это не системная база данных
	 */
	private void closeConnection(DBMS db) throws Exception {
		// The system DBMS comes from DBMS.getSystemDBMS rather than from this source's own
		// connection, so it is left open.
		if (!getDataSource().isSystemDB())
			db.closeConnection();
	}

	/**
	 * Возвращает наименование источника для SQL-запросов
	 */
	public String getFromName() {
		// Requires dataSource to be set. In the program's own database the table carries a prefix,
		// so tableName cities becomes qref_cities there and stays cities elsewhere.
		if (dataSource.isSystemDB())
			return "qref_" + tableName; //$NON-NLS-1$
		else
			return tableName;
	}

	public String getFieldListQuery() {
		return "SELECT * FROM " + getFromName(); //$NON-NLS-1$
	}

	// шаблоны для создания запросов на основе имеющихся полей

	// создание списка полей
	private String createFieldList(boolean edit) {
		StringBuffer rez = new StringBuffer();
		boolean first = true;
		// With fields a and c editable and b not, edit=false gives a,b,c and edit=true gives a,c;
		// the first flag puts a comma before every name but the first, and no match gives an empty
		// string.
		for (int i = 0; i < fieldList.length; i++)
			if (!edit || fieldList[i].isEditable()) {
				if (first) first = false; else rez.append(',');
				rez.append(fieldList[i].getName());
			}
		return rez.toString();
	}

	// создание списка полей для Insert
	private String createFieldInsertList() {
		StringBuffer rez = new StringBuffer();
		boolean first = true;
		// Emits one ? per editable field, in the same order as createFieldList(true), so values
		// bind one-to-one with those columns; the example above gives ?,?.
		for (int i = 0; i < fieldList.length; i++)
			if (fieldList[i].isEditable()) {
				if (first) first = false; else rez.append(',');
				rez.append('?');
			}
		return rez.toString();
	}

	// создание списка полей для Update
	private String createFieldUpdateList() {
		StringBuffer rez = new StringBuffer();
		boolean first = true;
		// The same example gives a=?,c=?; in the update query these placeholders come before those
		// of the WHERE clause.
		for (int i = 0; i < fieldList.length; i++)
			if (fieldList[i].isEditable()) {
				if (first) first = false; else rez.append(',');
				rez.append(fieldList[i].getName());
				rez.append("=?"); //$NON-NLS-1$
			}
		return rez.toString();
	}

	// создание where-условия на основании ключевых полей
	// (если ключевых полей нет - по всем полям)
	private String createWhereClause() {
		StringBuffer rez = new StringBuffer("WHERE "); //$NON-NLS-1$
		boolean first = true;
		// With key field id this gives WHERE id=?; with no key field every column becomes a
		// condition, e.g. WHERE a=? AND b=? AND c=?.
		for (int i = 0; i < fieldList.length; i++)
			if (!keyExist || fieldList[i].isKey()) {
				if (first) first = false; else rez.append(" AND "); //$NON-NLS-1$
				rez.append(fieldList[i].getName());
				rez.append("=?"); //$NON-NLS-1$
			}
		// When no condition was added, first stays true and the bare WHERE prefix is dropped in
		// favour of an empty string.
		return first ? "" : rez.toString(); //$NON-NLS-1$
	}

	// создание where-условия на основании заданных полей
	private String createWhereClause(String[] fnames) {
		StringBuffer rez = new StringBuffer("WHERE "); //$NON-NLS-1$
		boolean first = true;
		// Conditions follow the array order, e.g. {code, name} gives WHERE code=? AND name=?; an
		// empty array gives an empty string.
		for (int i = 0; i < fnames.length; i++) {
			if (first) first = false; else rez.append(" AND "); //$NON-NLS-1$
			rez.append(fnames[i]);
			rez.append("=?"); //$NON-NLS-1$
		}
		return first ? "" : rez.toString(); //$NON-NLS-1$
	}

	// создание where-условия на основании "DictField"
	private String createWhereClause(DictField[] fields) {
		StringBuffer rez = new StringBuffer("WHERE "); //$NON-NLS-1$
		boolean first = true;
		for (int i = 0; i < fields.length; i++) {
			Object o = fields[i].getObject();
			// Null values and values equal to the empty string add no condition, so callers bind
			// parameters only for the remaining fields, in array order.
			if ((o == null) || o.equals("")) //$NON-NLS-1$
				continue;
			if (first) first = false; else rez.append(" AND "); //$NON-NLS-1$
			FieldDesc desc = fields[i].getDesc();
			rez.append(desc.getName());
			// A likeSearch field gives name LIKE ? with no wildcard added here, so any pattern
			// must be in the bound value; other fields give name=?.
			rez.append(desc.isLikeSearch() ? " LIKE ?" : "=?"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return first ? "" : rez.toString(); //$NON-NLS-1$
	}

	// создание Select-запроса
	public String getSelectQuery() {
		String s = "SELECT %FieldList% FROM %TableName% ORDER BY %OrderClause%"; //$NON-NLS-1$
		s = StringTools.replace(s, "%TableName%", getFromName()); //$NON-NLS-1$
		s = StringTools.replace(s, "%FieldList%", createFieldList(false)); //$NON-NLS-1$
		// Rows are sorted by every column in field order, the same list used for the selected
		// columns.
		s = StringTools.replace(s, "%OrderClause%", createFieldList(false)); //$NON-NLS-1$
		return s;
	}

	// создание Select-запроса
	public String getSelectQuery(String[] fnames) {
		String s = "SELECT %FieldList% FROM %TableName% %WhereClause% ORDER BY %OrderClause%"; //$NON-NLS-1$
		s = StringTools.replace(s, "%TableName%", getFromName()); //$NON-NLS-1$
		s = StringTools.replace(s, "%FieldList%", createFieldList(false)); //$NON-NLS-1$
		// When fnames is empty the WHERE placeholder becomes an empty string and every row is
		// selected.
		s = StringTools.replace(s, "%WhereClause%", createWhereClause(fnames)); //$NON-NLS-1$
		s = StringTools.replace(s, "%OrderClause%", createFieldList(false)); //$NON-NLS-1$
		return s;
	}

	// создание Select-запроса
	public String getSelectQuery(DictField[] fields) {
		String s = "SELECT %FieldList% FROM %TableName% %WhereClause% ORDER BY %OrderClause%"; //$NON-NLS-1$
		s = StringTools.replace(s, "%TableName%", getFromName()); //$NON-NLS-1$
		s = StringTools.replace(s, "%FieldList%", createFieldList(false)); //$NON-NLS-1$
		// If every criterion is null or empty, no WHERE is written and the whole table is
		// selected.
		s = StringTools.replace(s, "%WhereClause%", createWhereClause(fields)); //$NON-NLS-1$
		s = StringTools.replace(s, "%OrderClause%", createFieldList(false)); //$NON-NLS-1$
		return s;
	}

	// создание Insert-запроса
	public String getInsertQuery() {
		String s = "INSERT INTO %TableName% (%FieldList%) VALUES (%FieldInsertList%)"; //$NON-NLS-1$
		s = StringTools.replace(s, "%TableName%", getFromName()); //$NON-NLS-1$
		// Only editable columns appear in the statement; non-editable ones are absent from both
		// lists.
		s = StringTools.replace(s, "%FieldList%", createFieldList(true)); //$NON-NLS-1$
		s = StringTools.replace(s, "%FieldInsertList%", createFieldInsertList()); //$NON-NLS-1$
		return s;
	}

	// создание Update-запроса
	public String getUpdateQuery() {
		String s = "UPDATE %TableName% SET %FieldUpdateList% %WhereClause%"; //$NON-NLS-1$
		s = StringTools.replace(s, "%TableName%", getFromName()); //$NON-NLS-1$
		s = StringTools.replace(s, "%FieldUpdateList%", createFieldUpdateList()); //$NON-NLS-1$
		// Bind order for this statement is the editable fields first, then the key fields, or
		// every field when no key exists.
		s = StringTools.replace(s, "%WhereClause%", createWhereClause()); //$NON-NLS-1$
		return s;
	}

	// создание Delete-запроса
	public String getDeleteQuery() {
		String s = "DELETE FROM %TableName% %WhereClause%"; //$NON-NLS-1$
		s = StringTools.replace(s, "%TableName%", getFromName()); //$NON-NLS-1$
		// Without a key field a row is matched on the values of all its fields.
		s = StringTools.replace(s, "%WhereClause%", createWhereClause()); //$NON-NLS-1$
		return s;
	}

	// создание Delete-запроса для всех строк в таблице
	public String getDeleteAllQuery() {
		String s = "DELETE FROM %TableName%"; //$NON-NLS-1$
		s = StringTools.replace(s, "%TableName%", getFromName()); //$NON-NLS-1$
		return s;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Replaces the default listener, after which setters no longer raise propertyChanged
		// unless the new listener does.
		propertyChangeListener = listener;
	}
}
