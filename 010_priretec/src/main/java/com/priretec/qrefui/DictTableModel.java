package com.priretec.qrefui;

import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.EBadDataSource;
import com.priretec.qref.FieldDesc;
import com.priretec.util.DBMS;

import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import javax.swing.table.AbstractTableModel;

/**
 * Tamplate Dictionary Table Model implementation
 */
public abstract class DictTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 719643544178835880L;
	
	/**
	 * Dictionary
	 */
	protected Dictionary dict;
	
	/**
	 * Dictionary Table
	 */
	protected DictionaryTable dictTable;
	
	/**
	 * Dictionary Fields
	 */
	protected FieldDesc[] fields;
	
	/**
	 * Таблица трансляции видимых столбцов на таблицу значений данной записи 
	 */
	protected int[] translateTable;
		
	protected String[] columnNames;
		
	protected Class<?>[] columnTypes;
	
	/**
	 * SQL-типы колонок (значения java.sql.Types)
	 */
	protected int[] columnSQLTypes; 
	
	/**
	 * Filter Data
	 */
	protected DictField[] filterData;
	
	protected DictTableModel(Dictionary dict) throws EBadDataSource {
		
		this.dict=dict;
		dictTable=new DictionaryTable(dict);
		fields=dict.getFieldList();
		
		// Two passes: count the visible fields, then fill the arrays. Example: fields {id hidden,
		// name, code} give translateTable {1,2} and columnNames {name, code}.
		int j=0;
		for (int i=0; i<fields.length; i++)
			if (fields[i].isView())
				j++;
		translateTable=new int[j];
		columnNames=new String[j];
		j=0;
		for (int i=0; i<fields.length; i++)
			if (fields[i].isView()) {
				translateTable[j]=i;
				columnNames[j]=fields[i].getLabel();
				j++;
			}
	}
	
	/**
	 * Возвращает элементы словарной статьи 
	 */
	public abstract DictField[] getRow(int row);
	
	/**
	 * Возвращает статью со значениями по умолчанию, ключевые поля которой
	 * содержат вновь сгенерированные идентификаторы.
	 */
	public DictField[] getInsertRow() throws Exception {
		DictField[] result = new DictField[fields.length];
		for (int i = 0; i < fields.length; i++) {
			// Non-key fields default to an empty string; key fields get a newly generated
			// identifier.
			String value = ""; //$NON-NLS-1$
			if (fields[i].isKey())
				value = dictTable.getGuid();
			result[i] = new DictField(fields[i], value);
		}
		return result;
	}
	
	public DictField[] getFilterRow() throws Exception {
		// With no filter set, returns a fresh insert row, which includes new key values.
		if (filterData == null)
			return getInsertRow();
		else
			return filterData;
	}
	
	/**
	 * Устанавливает фильтр
	 * @param data
	 * @throws SQLException
	 */
	public void setFilter(String[] data) throws SQLException {
		// Values that cannot be parsed become null in the filter.
		filterData=getFieldsFromStrings(data);
		refresh();
	}
		
	public abstract void deleteRow(int row) throws SQLException;
	
	public abstract void addRow(String[] data) throws SQLException;
	
	public abstract void updateRow(int row, String[] data) throws SQLException;
	
	protected abstract void refresh() throws SQLException;
	
	/**
	 * Изменять ячейки нельзя, изменение записей делается через форму диалога и функцию updateRow
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	/**
	 * returns the number of columns 
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	/**
	 * returns the class of column values
	 */
	public Class<?> getColumnClass(int column) {
		// columnTypes is indexed by field, not by view column, and stays null until setupColumns
		// has run.
		return columnTypes[translateTable[column]];
	}
	
	/**
	 * data is indexed by field and needs at least fields.length entries. Returns a message for the
	 * last non-unique editable key, or null if all are unique. Generated (non-editable) keys are
	 * not checked.
	 */
	public String modelKeyValueIsUnique(String[] data, int excludedRowIndex) {
		DictField[] selectedFields = getFieldsFromStrings(data);
		
		String result = null;				
		for (int i=0; i < selectedFields.length; i++) {
			DictField field = selectedFields[i];
			FieldDesc fieldDesc = field.getDesc();
			boolean isKey = fieldDesc.isKey();
			boolean isEditable = fieldDesc.isEditable();
			if (isKey && isEditable && ! valueIsUnique(i, data[i], excludedRowIndex)) {
				StringBuffer message = new StringBuffer("Значение \"");
				message.append(data[i]);
				message.append("\" ключевого поля \"");
				message.append(fieldDesc.getLabel());
				message.append("\" уже существует.");
				result = message.toString();
			}
		}		
		return result;
	}
	
	/**
	 * Linear scan that compares the parsed values and their toString() forms. Pass -1 as excludedRowIndex to
	 * check against every row. In the DB model, each getRow moves the cursor.
	 */
	private boolean valueIsUnique(int index, String value, int excludedRowIndex) {
		assert value != null;
		int rowCount = getRowCount();
		boolean result = true;
		Object parsed = null;
		try {
			parsed = getObjectFromString(columnSQLTypes[index], value);
		} catch (Exception e) {}
		for (int i=0; i < rowCount; i++) {
			if (i != excludedRowIndex) {
				DictField[] row = getRow(i);
				Object current = row[index].getObject();
				String currentValue = current.toString();
				if ((parsed != null && parsed.equals(current)) || value.equals(currentValue)) {
					result = false;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * @param metaData
	 * @throws SQLException
	 */
	protected void setupColumns(ResultSetMetaData metaData) throws SQLException {
		int ncol=metaData.getColumnCount();
		columnTypes=new Class[ncol];
		columnSQLTypes=new int[ncol];
		for (int i=0; i<ncol; i++) {
			// преобразование типов java.sql.Types -> classes
			columnSQLTypes[i]=metaData.getColumnType(i+1);
			columnTypes[i]=DBMS.javaTypeFromSQL(columnSQLTypes[i]);
		}
	}
	
	/**
	 * Создает массив полей словарной статьи на основе полученных в виде строк значений
	 * @param data
	 * @return
	 */
	protected DictField[] getFieldsFromStrings(String[] data) {
		
		DictField[] rez=new DictField[fields.length];
		for (int i=0; i<fields.length; i++) {
			Object obj=null;
			try {
				// Parse failures, and data shorter than fields, silently give null.
				obj = getObjectFromString(
						columnSQLTypes[i], 
						data[i]);
			} catch (Exception e) {}
			rez[i]=new DictField(fields[i], obj);
		}
		return rez;
	}
	
	/**
	 * Преобразует значение, полученное из текстового поля в соответствии с заданным типом 
	 */
	protected static Object getObjectFromString(int type, String value) {
		// The literal text "null" stands for SQL null.
		if (value==null || value.equals("null")) //$NON-NLS-1$
			return null;
		switch (type) {
		case Types.CHAR: // 1
		case Types.VARCHAR: // 12
		case Types.LONGVARCHAR: // -1
			return value;
		case Types.INTEGER: // 4
		case Types.SMALLINT: // 5
		case Types.TINYINT: // -6
			return Integer.valueOf(value);
		case Types.BIGINT: // -5
			return Long.valueOf(value);
		case Types.BIT: // -7 
			// "1" and "true" (any case) give TRUE; anything else gives FALSE.
			if (value.equals("1")) //$NON-NLS-1$
				return Boolean.TRUE;
			else
				return Boolean.valueOf(value);
		case Types.FLOAT: //6
		case Types.DOUBLE: //8
			return Double.valueOf(value);
		case Types.DATE: // 91
			// The text must use the JDBC escape formats: yyyy-[m]m-[d]d for dates, hh:mm:ss for
			// times, and yyyy-mm-dd hh:mm:ss[.f] for timestamps. Otherwise an exception is thrown.
			return Date.valueOf(value);
		case Types.TIME: // 92
			return Time.valueOf(value);
		case Types.TIMESTAMP: // 93
			return Timestamp.valueOf(value);
		default:
			// Types not listed here, such as NUMERIC, are passed on as the raw string.
			return value;
		}
	}
	
}
