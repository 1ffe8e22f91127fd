/*
 * Keeps every row of the dictionary, filtered when a filter is set, as Object arrays in a list.
 * The list is rebuilt by refresh, which runs in the constructor and after each insert, update or
 * delete through dictTable. getValueAt reads from the list through translateTable. While rows are
 * loaded, getValue turns midnight timestamps into java.sql.Date and turns two sentinel dates into
 * Time or null.
 */
package com.priretec.qrefui;

import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.EBadDataSource;
import com.priretec.util.db.IResultSetIterator;
import com.priretec.util.db.ResultSetIteratorAdapter;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * In Memory Dictionary Table Model implementation
 */
public class DictInMemoryTableModel extends DictTableModel {

	private static final long serialVersionUID = -6457868904259803600L;

	/**
	 * Each element is an Object[] with one slot per entry of fields, in the same order.
	 */
	protected final List<Object> rows = new Vector<Object>();
	
	/**
	 * @param d словарь
	 * @throws EBadDataSource if something wrong with dictionary datasource
	 * @throws SQLException
	 */
	public DictInMemoryTableModel(Dictionary d) throws EBadDataSource, SQLException {
		super(d);
		// Loading here means the rows and column types are ready before any table uses the model.
		refresh();
	}
	
	/**
	 * Возвращает элементы словарной статьи 
	 */
	public DictField[] getRow(int row) {
		if (row<rows.size()&&row>=0) {
			Object[] obj=(Object[])rows.get(row);
			DictField[] rez=new DictField[fields.length];
			for (int i=0; i<fields.length; i++)
				rez[i]=new DictField(fields[i], obj[i]);
			return rez;
		}
		else
			return null;
	}
		
	public void deleteRow(int row) throws SQLException {
		// An out-of-range row is silently ignored, and no reload happens.
		if (row<rows.size()&&row>=0) {
			dictTable.delete(getRow(row));
			refresh();
		}
	}

	public void addRow(String[] data) throws SQLException {
		// The string values are parsed with the column types from the last load.
		dictTable.insert(getFieldsFromStrings(data));
		refresh();
	}

	public void updateRow(int row, String[] data) throws SQLException {
		if (row<rows.size()&&row>=0) {
			dictTable.update(getRow(row),getFieldsFromStrings(data));
			refresh();
		}
	}
	
	/**
	 * Возвращает количество записей словаря (статей)
	 */
	public int getRowCount() {
		return rows.size();		
	}
	
	/**
	 * Возвращает значение переданной колонки (с трансляцией) и переданной строки
	 */
	public Object getValueAt(int row, int column) {
		return ((Object[])rows.get(row))[translateTable[column]];		
	}
	
	/**
	 * Перечитывает данные из справочника и переформирует внутреннюю таблицу.
	 * @throws SQLException
	 */
	protected void refresh() throws SQLException {
		
		// The list is cleared first, so a failing select leaves it empty or only partly filled.
		rows.clear();
		
		IResultSetIterator it=new ResultSetIteratorAdapter() {
			public void processResultSet(ResultSet rs) throws Exception {
				// Column types are reset from each result, and fields.length columns are read from
				// every row.
				setupColumns(rs.getMetaData());
				int ncol=fields.length;
				while (rs.next()) {
					Object[] obj=new Object[ncol];
					for (int i=0; i<ncol; i++)
						obj[i]=getValue(rs, i+1);
					rows.add(obj);
				}
			}					
		};
		try {
			if (filterData==null)				
				dictTable.select(false, it);
			else
				dictTable.select(filterData, false, it);
		} catch (Exception e) {
			// Any exception, including one thrown inside processResultSet, reaches callers as an
			// SQLException.
			throw new SQLException(e);
		}
		fireTableStructureChanged();
	}
	
	protected static Object getValue(ResultSet rs, int i) 
			throws SQLException {
		
		Object o=rs.getObject(i);
		if (o==null) return o;

		if (o instanceof Timestamp) {
			Timestamp ts=(Timestamp)o;
			Calendar cal=Calendar.getInstance();
			cal.setTime(ts);
			// Midnight is checked in the default time zone of Calendar.getInstance.
			boolean noTime=cal.get(Calendar.HOUR_OF_DAY)==0 &&
					cal.get(Calendar.MINUTE)==0 &&
					cal.get(Calendar.SECOND)==0 && 
					cal.get(Calendar.MILLISECOND)==0;

			// даты 30.12.1899 и 30.11.0002 считаются нулевыми:
			// такое значение содержит только время
			if (
					(cal.get(Calendar.YEAR)==1899 && cal.get(Calendar.MONTH)==Calendar.DECEMBER 
							&& cal.get(Calendar.DATE)==30)
					||(cal.get(Calendar.YEAR)==2 && cal.get(Calendar.MONTH)==Calendar.NOVEMBER 
									&& cal.get(Calendar.DATE)==30)) {
				// On a sentinel date, a value with a time of 14:30 becomes Time 14:30:00, and
				// exact midnight becomes null.
				o=noTime?null:new Time(ts.getTime());
			}
			else {
				// On any other day, exact midnight becomes a java.sql.Date; a value with a time
				// part stays a Timestamp.
				if (noTime)
					o=new Date(ts.getTime());
			}
		}
		
		return o;
		
	}
	
}
