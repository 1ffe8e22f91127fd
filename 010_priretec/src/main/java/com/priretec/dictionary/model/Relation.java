package com.priretec.dictionary.model;

import com.priretec.dictionary.Messages;

import java.text.MessageFormat;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Содержит описание связи между таблицами.
 * <hr>
 * Смотри так же{@link Table}
 */
public class Relation {
	private String systemName;

	private String displayName;

	private String tableName;
	
	private transient Table table;

	/**
	 * A relation is hard when the attribute is absent.
	 */
	private boolean hardLink = true; // жесткая связь
	
	private ColumnList columns;
	
	public String toString() {
		return displayName;
	}

	/**
	 * Requires columns to be set, otherwise a NullPointerException is thrown.
	 */
	void assignOwnerTable(Table ownerTable) {
		columns.assignTable(ownerTable,systemName);
	}
	/**
	 * Возвращает системное имя связи.
	 * 
	 * @return системное имя связи.
	 */
	@XmlAttribute
	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	/**
	 * Возвращает имя, которое отображается в списке доступных связей
	 */
	@XmlAttribute
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Определяет отображаемое в пользовательском интерфейсе имя связи.
	 * 
	 * @param displayName
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Возвращает связанную таблицу; при первом обращении ищет её в реестре
	 * по системному имени
	 */
	@XmlTransient
	public Table getTable() throws EUnknownTableName {
		// Resolves the table on first use, which requires DictRegistry to be loaded. An unknown
		// name throws EUnknownTableName. setTableName does not clear the cached table, so a new
		// name only matters while the cache is still null.
		if (table == null && tableName != null) {
			table = DictRegistry.getInstance().getTableByName(tableName);
		}
		return table;
	}

	/**
	 * Устанавливает связанную таблицу и запоминает её системное имя
	 */
	public void setTable(Table table) {
		this.table = table;
		// setTable(null) clears the cache but keeps tableName, so the next getTable resolves the
		// old name again.
		if (table != null) {
			tableName = table.getSystemName();
		}
	}

	/**
	 * Возвращает признак жесткой связи
	 */
	@XmlAttribute
	public boolean isHardLink() {
		return hardLink;
	}

	public void setHardLink(boolean hardLink) {
		this.hardLink = hardLink;
	}

	@XmlElement(name="columns")
	public ColumnList getColumns() {
		return columns;
	}

	public void setColumns(ColumnList columns) {
		this.columns = columns;
	}
	
	@XmlAttribute
	public String getTableName() {
		return tableName;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	/**
	 * Создание ячейки с ключевым полем связи на основе ключевой ячейки
	 * связанной таблицы
	 * 
	 * @param keyColumn - описание ключевого атрибута связи
	 * @param record - запись, для которой требуется подставить данные
	 * @return ключевая ячейка
	 */
	public TableCell translateKeyCell(TableColumn keyColumn, TableRecord record) {
		TableCell keyCell = record.getCell(getTable().getKeyColumn());
		return new TableCell(keyColumn, keyCell.getValue()); 
	}
	
	/**
	 * Расчет записи со связанными данными
	 * @param keyColumn - ключ связи
	 * @param record - запись, для которой производится расчет
	 * @return связанная запись
	 */
	public TableRecord translateRelatedRecord(TableColumn keyColumn, TableRecord record) {
		// The nested record holds the key cell first, then one cell per relation column in list
		// order.
		TableRecord nestedRecord = new TableRecord();
		nestedRecord.addCell(translateKeyCell(keyColumn, record));
		for (Iterator it = columns.iterator(); it.hasNext();) {
			TableColumn column = (TableColumn) it.next();
			TableCell relCell = record.getCell(column.getColumnName()); 
			if(relCell == null) {
				String pattern = Messages.getString("Relation.fieldNotRegisteredInTable"); //$NON-NLS-1$
				// table is already resolved here, because translateKeyCell called getTable.
				Object[] args = new Object[] { column.getColumnName(), table };
				
				String message = MessageFormat.format(pattern, args);
				// Fails when the record lacks a column listed in the relation.
				throw new NullPointerException (message);
			}
			nestedRecord.addCell(new TableCell(column, relCell.getValue()));
		}
		return nestedRecord;
	}
}
