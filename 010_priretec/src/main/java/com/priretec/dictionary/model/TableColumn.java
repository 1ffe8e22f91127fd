package com.priretec.dictionary.model;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.Format;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 *	Описание поля таблицы системы
 */
//---------------------------------------------------------------------------
@SuppressWarnings("WeakerAccess")
public class TableColumn {
//---------------------------------------------------------------------------

public TableColumn() {
}

/**
 * Builds a column from result-set metadata, with a 1-based JDBC index.
 */
public TableColumn(final Table table, final ResultSetMetaData metaData, final int index) throws SQLException {
	this.table = table;
	columnName = metaData.getColumnName(index);
	label = metaData.getColumnLabel(index);
	final boolean counter = metaData.isAutoIncrement(index);
	final boolean readOnly = metaData.isReadOnly(index);

	//noinspection PointlessBooleanExpression
	editable = !readOnly && !counter;
	key = counter;
	preview = !counter;
	columnType = TableColumnType.create(metaData, index);
	// columnNullableUnknown is treated as not nullable.
	sqlNullable = (metaData.isNullable(index) == ResultSetMetaData.columnNullable);
	searchable = !key;
	// Needs columnType, so it must come after the type is created.
	likeSearch = columnType.isStringType();
}

@Override
public String toString() {
	return label;
}

// возвращает владельца поля
public Table getTable() {
	return table;
}

// назначает владельца поля
void assignTable(Table table, String tableAlias) {
	this.table = table;
	this.tableAlias = tableAlias;
	// The relation's owner follows the column's table.
	if (isRelated())
		relation.assignOwnerTable(this.table);
}

// возвращает имя поля в базе данных
@SuppressWarnings("unused")
@XmlAttribute
public String getColumnName() {
	return columnName;
}

@SuppressWarnings("unused")
public void setColumnName(String columnName) {
	this.columnName = columnName;
}

// возвращает метку поля
@SuppressWarnings("unused")
@XmlAttribute
public String getLabel() {
	return label;
}

@SuppressWarnings("unused")
public void setLabel(String label) {
	this.label = label;
}

// возвращает ключевой признак поля
@SuppressWarnings("unused")
@XmlAttribute
public boolean isKey() {
	return key;
}

@SuppressWarnings("unused")
public void setKey(boolean key) {
	this.key = key;
}

// возвращает признак редактируемости поля
@XmlAttribute
public boolean isEditable() {
	return editable;
}

public void setEditable(boolean editable) {
	this.editable = editable;
}

// возвращает признак включения поля в части только для просмотра
@XmlAttribute
public boolean isPreview() {
	return preview;
}

public void setPreview(boolean preview) {
	this.preview = preview;
}

// возвращает признак скрытого поля
@XmlAttribute
public boolean isHide() {
	return hide;
}

public void setHide(boolean hide) {
	this.hide = hide;
}

// возвращает признак возможности участвовать поиске
@XmlAttribute
public boolean isSearchable() {
	return searchable;
}

@SuppressWarnings("unused")
public void setSearchable(boolean searchable) {
	this.searchable = searchable;
}

// возвращает признак строкового поиска по полю
public boolean isLikeSearch() {
	return likeSearch;
}

@SuppressWarnings("unused")
@XmlAttribute
public void setLikeSearch(boolean likeSearch) {
	this.likeSearch = likeSearch;
}

// возвращает sql-тип данных, поддерживаемых средствами jdbc
@XmlAttribute
public int getSqlType() {
	return columnType.getSqlType();
}

@SuppressWarnings("unused")
public void setSqlType(int sqlType) {
	// Replaces the whole type object. A format pattern or decimal separator set earlier is lost.
	columnType = TableColumnType.create(sqlType);
}

// возвращает тип поля
@XmlTransient
public TableColumnType getColumnType() {
	return columnType;
}

public void setColumnType(TableColumnType columnType) {
	this.columnType = columnType;
}

// возвращает признак nullable-поля
@XmlAttribute
@SuppressWarnings("unused")
public boolean isSqlNullable() {
	return sqlNullable;
}

public void setSqlNullable(final boolean sqlNullable) {
	this.sqlNullable = sqlNullable;
}

// возвращает принадлежность поля связи
// для поля не связи возвращает null
@XmlElement(name = "relation")
public Relation getRelation() {
	return relation;
}

@SuppressWarnings("unused")
public void setRelation(Relation relation) {
	this.relation = relation;
}

@XmlAttribute
@SuppressWarnings("unused")
public String getFormatPattern() {
	// columnType is null after the default constructor, so setSqlType must run before the format
	// accessors.
	return columnType.getFormatPattern();
}

public void setFormatPattern(String pattern) {
	columnType.setFormatPattern(pattern);
}

@XmlAttribute
@SuppressWarnings("unused")
public String getDecimalSeparator() {
	return columnType.getDecimalSeparator();
}

public void setDecimalSeparator(String decimalSeparator) {
	columnType.setDecimalSeparator(decimalSeparator);
}

// Форматирование значений поля
public Format getFormat() {
	return columnType.getFormat();
}

// Определение метки поля для поисковых отборов

public String getSearchLabel() {
	// Marks LIKE-searchable columns, e.g. "Name" becomes "Name ~".
	return (!likeSearch) ? label : label + " ~";
}

// Сравнение с поданным полем с целью определить, идет ли речь об одном и том же поле

@Override
public boolean equals(Object obj) {
	if (obj == this) return true;
	if (obj == null || !(obj instanceof TableColumn)) return false;
	final TableColumn col = (TableColumn) obj;
	// Tables are compared only when both are assigned. A column without a table matches one with
	// any table.
	if (table != null && col.table != null && !table.equals(col.table)) return false;
	if (!columnName.equalsIgnoreCase(col.columnName)) return false;
	// The same reference, including both null, counts as equal. Otherwise aliases compare ignoring
	// case.
	if (tableAlias == col.tableAlias) return true;
	return ((tableAlias != null) && tableAlias.equalsIgnoreCase(col.tableAlias));
}

//---------------------------------------------------------------------------
// Табличный код поля. Этот же код используется в результирующем запросе
// при необходимости использования полей из связанных таблиц - используемый
// вариант следующий <tabAlias>.<colName>
public String getSystemColumnName() {
	if (tableAlias == null) {
		return columnName;
	}
	// E.g. alias "c" and column "NAME" give "c.NAME".
	return tableAlias + '.' + columnName;
}

// сравнение данного поля с заданным именем
boolean equalsColumnName(String name) {
	return getSystemColumnName().equalsIgnoreCase(name);
}

// Определение версии колонки. Основные версии колонки это те, которые не имеют префикса табличного кода
public boolean isPrimaryColumn() {
	return tableAlias == null;
}

// оформлено ли поле связью?
public boolean isRelated() {
	return relation != null;
}

// определяет, ссылается ли данное поле на таблицу toTable
boolean isRelatedTo(Table toTable) {
	// The target table is compared with Table.equals, i.e. by system name.
	return (!isRelated()) ? false : getRelation().getTable().equals(toTable);
}

public boolean isSameRelation(Relation r) {
	return (!isRelated()) ? false : getRelation().equals(r);
}

// получение нового уникального идентификатора для таблицы, к которой принадлежит поле
String generateGUID() throws Exception {
	// Requires an assigned table.
	return table.generateGUID();
}

// возвращает java-класс типа/домена
public Class getClassType() {
	return columnType.getClassType();
}

Object translateValue(Object value) {
	// Passes this column so the type can use column-level settings during conversion.
	return columnType.translateValue(value, this);
}

public String getSqlTypeName() {
	return columnType.getDescription();
}

public boolean isCalculated() {
	return calculationFormula != null;
}

@XmlAttribute
@SuppressWarnings("unused")
public String getCalculationFormula() {
	return calculationFormula;
}

@SuppressWarnings("unused")
public void setCalculationFormula(String formula) {
	calculationFormula = formula;
}

// имя поля сравнивается без учета регистра, поэтому и хеш от него не зависит
@Override
public int hashCode() {
	// Table and alias are left out. Equal columns still share a hash, since equality requires
	// equal names.
	return columnName != null ? columnName.toLowerCase(Locale.ROOT).hashCode() : 0;
}

//---------------------------------------------------------------------------
// названия переменных
private String columnName;                       // оригинальное имя поля в БД
private TableColumnType columnType;
private String label;                            // отображаемая подпись
private boolean sqlNullable;                     // признак обнуляемости поля
private boolean key;                             // поле - часть ключа
private boolean editable;                        // доступность для редактирования
private boolean preview;                         // доступно для визуализации
private boolean hide;                            // скрытое поле
private boolean searchable = true;               // участие в поиске
private boolean likeSearch;                      // допускается строковый поиск по правилу LIKE
private Relation relation;                       // определение связи на таблицу
private String calculationFormula;               // не равно null, то поле является вычисляемым

/**
 * Not persisted: set through assignTable when the owner database is assigned.
 */
private transient Table table;                   // владеющая таблица
private transient String tableAlias;       		 // табличный код
};
//---------------------------------------------------------------------------
