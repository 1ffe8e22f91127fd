/*
 * Describes one dictionary table: its database and display names, columns, flags, default sort
 * order and identifier generator, bound to XML through the JAXB annotations on its getters.
 * assignDataBase links the table to its owning DataBase and passes the table down to its columns
 * and sort order. Every database query then goes through that DataBase's openConnection and
 * closeConnection. Column subsets for preview, insert, update, import and editing are built by
 * wrapping the column list in a filtering iterator, and only the editable subset is cached.
 * Equality and hashing use systemName, while sorting uses displayName.
 */
package com.priretec.dictionary.model;

import com.priretec.dictionary.model.dispatch.DispatchDefinition;
import com.priretec.dictionary.model.iterators.AllColumnsIterator;
import com.priretec.dictionary.model.iterators.ImportColumnsIterator;
import com.priretec.dictionary.model.iterators.InsertColumnsIterator;
import com.priretec.dictionary.model.iterators.PreviewColumnsIterator;
import com.priretec.dictionary.model.iterators.UpdateColumnsIterator;
import com.priretec.guid.GUID;
import com.priretec.guid.GeneratorType;
import com.priretec.guid.RmiGUID;
import com.priretec.util.DBMS;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

//---------------------------------------------------------------------------
/*
 * Описание структуры и свойств таблицы
 */

public class Table implements Comparable<Table>, Cloneable {
//---------------------------------------------------------------------------
public Table()
{
}

@SuppressWarnings("unused")
public Table(String _systemName, String _displayName)
{
	systemName = _systemName;
	displayName = _displayName;
}

@Override
public String toString()
{
	return displayName;
}

@Override
public Object clone() throws CloneNotSupportedException
{
	return super.clone();
}

@Override
public int compareTo(final Table o) {
	// Both display names must be non-null, because a null on either side throws
	// NullPointerException.
	return displayName.compareTo(o.displayName);
}

// принадлежность базе данных
@XmlTransient
public DataBase getDataBase()
{
	return dataBase;
}

@SuppressWarnings("unused")
public void setDataBase(DataBase base)
{
	// Clearing the owner also detaches this table from the previous database. Setting a non-null
	// base only stores the reference and does not add the table to that base.
	if (base == null && dataBase != null)
		dataBase.removeTable(this);
	dataBase = base;
}

// имя таблицы в системе
@XmlAttribute
public String getSystemName()
{
	return systemName;
}

@SuppressWarnings("unused")
public void setSystemName(String systemName)
{
	this.systemName = systemName;
}

// имя таблицы в базе данных
@XmlAttribute
public String getTableName()
{
	return tableName;
}

@SuppressWarnings("unused")
public void setTableName(String tableName) {
	this.tableName = tableName;
}

// имя шемы базы данных
@SuppressWarnings("unused")
public String getShemaName() {
	return shemaName;
}

	@SuppressWarnings("unused")
	public void setShemaName(String shemaName) {
		this.shemaName = shemaName;
	}

	/**
	 * Qualifies the table name with the schema when one is given: schema "dict" with table "CITY"
	 * gives "dict.CITY", while a null or empty schema gives just "CITY".
	 */
	private String getShemaTableName() {
		if (shemaName == null || shemaName.length() == 0) {
			return tableName;
		}
		return shemaName + "." + tableName;
	}

// наименование таблицы
@XmlAttribute
public String getDisplayName()
{
	return displayName;
}

@SuppressWarnings("unused")
public void setDisplayName(String displayName)
{
	this.displayName = displayName;
}

// список полей
@XmlElement(name="columns")
public ColumnList getColumns() {
	return columns;
}

@SuppressWarnings("unused")
public void setColumns(ColumnList columns) {
	this.columns = columns;
	// Drops the cached editable subset so that getEditableColumns rebuilds it from the new list.
	this.editableColumns = null;
}

// имя генератора
@XmlAttribute(name="generator")
public String getGeneratorName()
{
	return generatorName;
}

@SuppressWarnings("unused")
public void setGeneratorName(String generatorName)
{
	this.generatorName = generatorName;
	// Resolves the name to a type and builds a generator from it. If the lookup gives null,
	// setGeneratorType clears both the generator and the name.
	setGeneratorType(GeneratorType.getType(this.generatorName));
}

// генератор
public GeneratorType getGeneratorType()
{
		if (generatorGUID != null)
			return generatorGUID.getType();
		return null;
}

public void setGeneratorType(GeneratorType type)
{
	if (type != null)
	{
		// The generator receives the schema-qualified name as it stands at this call, so tableName
		// and shemaName need to be set first. Changing them later does not pass the new name on.
		generatorGUID = type.createGenerator();
		generatorGUID.setParameter("tableName", getShemaTableName());
		// The name is taken from the created generator's type, not from the string given to
		// setGeneratorName.
		generatorName = generatorGUID.getType().getName();
	} else {
		generatorGUID = null;
		generatorName = null;
	}
}

// возвращает ключевое поле таблицы
public TableColumn getKeyColumn()
{
	TableColumn result = null;
	if (columns != null)
		result = columns.getKeyColumn();
	return result;
}

// справочник доступен только для чтения ...
// или если у таблицы нет ключевого поля
@XmlAttribute
public boolean isReadOnly()
{
	// A table with no key column counts as read-only even when the readOnly flag is false.
	return (
		readOnly
			||
		(getKeyColumn() == null)
	);
}
@SuppressWarnings("unused")
public void setReadOnly(boolean readOnly)
{
	this.readOnly = readOnly;
}

@XmlAttribute
@SuppressWarnings("unused")
public boolean isSearchFirst()
{
	return searchFirst;
}

@SuppressWarnings("unused")
public void setSearchFirst(boolean searchFirst)
{
	this.searchFirst = searchFirst;
}

@XmlAttribute
public boolean isHistory() {
	return history;
}

@SuppressWarnings("unused")
public void setHistory(boolean history) {
	this.history = history;
}

@XmlAttribute
public boolean isReplicate() {
	return replicate;
}

@SuppressWarnings("unused")
public void setReplicate(boolean replicate) {
	this.replicate = replicate;
}

@XmlAttribute
public boolean isShowInMenu()
{
	return showInMenu;
}

@SuppressWarnings("unused")
public void setShowInMenu(boolean showInMenu)
{
	this.showInMenu = showInMenu;
}

@XmlAttribute
@SuppressWarnings("unused")
public boolean isCheckOnSave() {
	return checkOnSave;
}

@SuppressWarnings("unused")
public void setCheckOnSave(boolean checkOnSave) {
	this.checkOnSave = checkOnSave;
}

@XmlAttribute
@SuppressWarnings("unused")
public boolean isSaveWrong() {
	return saveWrong;
}

@SuppressWarnings("unused")
public void setSaveWrong(boolean saveWrong) {
	this.saveWrong = saveWrong;
}

// параметры сортировки
@XmlElement(name="defaultOrder")
public SortingOrder getDefaultOrder()
{
	return defaultOrder;
}

@SuppressWarnings("unused")
public void setDefaultOrder(SortingOrder defaultOrder)
{
	this.defaultOrder = defaultOrder;
	if (this.defaultOrder != null)
		this.defaultOrder.assignTable(this);
}
//---------------------------------------------------------------------------
// назначение поданной базы, как владельца таблицы
void assignDataBase(DataBase base)
{
	dataBase = base;
	
	// The column list must be non-null here. Each column and the sort order get a back reference
	// to this table.
	columns.assignTable(this);
	if (defaultOrder != null)
		defaultOrder.assignTable(this);
}
//---------------------------------------------------------------------------
// возвращает заказанное поле таблицы
public TableColumn getColumnByName(String columnName)
{
	return columns.getColumnByName(columnName);
}

// возвращает ссылочное поле по имени связи
public TableColumn getColumnForRelation(String name)
		throws EUnknownRelation {
	return columns.getColumnForRelation(this, name);
}
//---------------------------------------------------------------------------
// возвращает связанную таблицу по имени связи
public Table getRelatedTable(String relationName)
{
	// An unknown relation name surfaces as the EUnknownRelation thrown by the column lookup.
	// Otherwise the result is the table that the matching column's relation points to.
	return getColumnForRelation(relationName).getRelation().getTable();
}
//---------------------------------------------------------------------------
// проверка наличия таблицы в БД
public boolean isTableExist() throws Exception
{
	boolean result = false;
	DBMS db = openConnection();
	try
	{
		DatabaseMetaData dmd = db.getInfo();
		String name = tableName;
		// The name is converted to the case the database uses for unquoted identifiers so that
		// getTables can match it. For example, "City" becomes "CITY" on an upper-case database and
		// "city" on a lower-case one, and mixed-case storage keeps it as given.
		if (dmd.storesUpperCaseIdentifiers())
		{
			name = name.toUpperCase();
		}
		else
			if (dmd.storesLowerCaseIdentifiers())
			{
				name = name.toLowerCase();
			}
		// Catalog and schema are passed as null, so a table or view with this name in any schema
		// counts; shemaName is not used here.
		ResultSet rs = dmd.getTables(null, null, name, new String[] { "TABLE", "VIEW" });
		try
		{
			result = rs.next();
		} finally {
			rs.close();
		}
	} finally {
		closeConnection(db);
	}
	return result;
}

public ColumnList getImportCandidates() throws Exception {
	ColumnList result;
	DBMS db = openConnection();
	try
	{
		Statement stmt = db.getStatement();
		try
		{
			// The always-false condition returns no rows but still exposes the result set's column
			// metadata. The table name is used without the schema.
			ResultSet rs = stmt.executeQuery(
				"SELECT " + "*" + " FROM " + tableName + " WHERE 1=0");
			try
			{
				ColumnList allColumns = new ColumnList(this, rs.getMetaData());
				// Builds every database column from that metadata, then gives both those columns
				// and the currently described ones to ImportColumnsIterator, whose selection
				// becomes the result.
				result = new ColumnList(new ImportColumnsIterator(allColumns.getColumns(), columns));
			} finally {
				rs.close();
			}
		} finally {
			stmt.close();
		}
	} finally {
		closeConnection(db);
	}
	return result;
}

// колонки для просмотра справочника
public ColumnList getPreviewColumns(Relation relationToHide) {
	// Builds a new ColumnList on every call; nothing is cached, unlike the editable subset.
	return new ColumnList(new PreviewColumnsIterator(columns.getColumns(), relationToHide));
}

// Список колонок при записи в БД

public ColumnList getInsertColumns() {
	return new ColumnList(new InsertColumnsIterator(columns.getColumns()));
}

// Список колонок при обновлении значения в строке БД

public ColumnList getUpdateColumns() {
	return new ColumnList(new UpdateColumnsIterator(columns.getColumns()));
}

// список полей для редактирования
public ColumnList getEditableColumns() {
	// Built once from the column list and reused until setColumns replaces the list.
	if (editableColumns == null) {
		this.editableColumns = columns.getEditableColumns();
	}
	return this.editableColumns;
}

// список всех полей
public ColumnList getAllColumns() {
	return new ColumnList(new AllColumnsIterator(columns.getColumns()));
}

public DBMS openConnection() throws Exception {
	// dataBase must be assigned before any database access. Both query methods here pair this call
	// with closeConnection in a finally block.
	return dataBase.openConnection();
}

public void closeConnection(DBMS db) throws Exception {
	dataBase.closeConnection(db);
}

//---------------------------------------------------------------------------
// получение нового уникального идентификатора для таблицы
String generateGUID() throws Exception
{
	// With no generator configured, an RmiGUID is created on first use and kept. generatorName
	// stays unchanged, though getGeneratorType then reports the RmiGUID's type.
	if (generatorGUID == null)
	{
		generatorGUID = new RmiGUID();
		generatorGUID.setParameter("tableName", getShemaTableName());
	}
	return generatorGUID.getGUID();
}
//---------------------------------------------------------------------------
private String tableName;
private String shemaName; // шема, где хранится таблица
private String displayName;

private String systemName; // имя таблицы в системе
private ColumnList columns = new ColumnList();
/**
 * Cache for getEditableColumns, cleared by setColumns.
 */
private transient ColumnList editableColumns;
private boolean readOnly;
private boolean searchFirst;
/**
 * Owning database, set by assignDataBase or setDataBase and excluded from XML through its getter.
 */
private transient DataBase dataBase;
private boolean replicate = true;
private boolean history;
private String	generatorName;
private transient GUID generatorGUID;
private boolean showInMenu = false;
private boolean checkOnSave = false;
private boolean saveWrong = false;
private SortingOrder defaultOrder;
private DispatchDefinition dispatchDefinition;

public void setDispatchDefinition(DispatchDefinition dispatchDefinition) {
	this.dispatchDefinition = dispatchDefinition;
}
@XmlElement(name="dispatchDefinition")
public DispatchDefinition getDispatchDefinition() {
	// Created empty on first access, so this getter never returns null.
	if (dispatchDefinition == null) {
		dispatchDefinition = new DispatchDefinition();
	}
	return dispatchDefinition;
}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Table)) return false;

		Table table = (Table) o;

		// Two tables are equal when their system names match, including when both are null;
		// display names and columns are ignored.
		return getSystemName() != null ? getSystemName().equals(table.getSystemName()) : table.getSystemName() == null;

	}

	@Override
	public int hashCode() {
		return getSystemName() != null ? getSystemName().hashCode() : 0;
	}
}
