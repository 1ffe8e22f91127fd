/*
 * Serves dictionary rows directly from a scrollable JDBC ResultSet instead of copying them. The
 * cursor position is cached in currentRow so that repeated reads on one row do not reposition it.
 * Column types are taken at construction from a query that returns no rows. Each edit first reads
 * the old values, then closes the current statement, applies the change through dictTable and
 * reselects through refresh.
 */
package com.priretec.qrefui;

import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.EBadDataSource;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Normal Dictionary Table Model implementation
 */
public class DictInDBTableModel extends DictTableModel {

	private static final long serialVersionUID = 9168707650894300028L;

	private ResultSet resultSet;
	
	/**
	 * currentRow is the zero-based row under the cursor; rowCount is measured once per setData.
	 */
	private int currentRow, rowCount;
	
	public DictInDBTableModel(Dictionary d) throws EBadDataSource, SQLException {
		super(d); 
		// Only the column types are set up here; rowCount stays 0 until setData or refresh runs.
		setupColumns();
	}

	public void close() throws SQLException {
		if (resultSet==null)
			return;
		// Closing the owning statement also closes this result set.
		resultSet.getStatement().close();		
		resultSet=null;
	}
	
	public void setData(ResultSet rs) throws SQLException {
		if (resultSet!=null)
			resultSet.getStatement().close();
		resultSet=rs;
		if (resultSet!=null) {		
			setupColumns(resultSet.getMetaData());
			// last() returns false on an empty result. Otherwise getRow gives the count; for
			// example, 5 rows gives rowCount 5.
			rowCount=resultSet.last()?resultSet.getRow():0;
			// After last(), the cursor sits on the last row, so currentRow is 4 in that example,
			// or -1 when the result is empty (getRow returns 0).
			currentRow=resultSet.getRow()-1;
		}
		else {
			rowCount=0;
			currentRow=-1;
		}
		// A structure event is fired because the new metadata may have changed the column types.
		fireTableStructureChanged();
	}
	
	/**
	 * Возвращает элементы словарной статьи 
	 */
	public DictField[] getRow(int row) {
		// An out-of-range row returns null, and updateRow and deleteRow pass that null on to
		// dictTable.
		if (row<rowCount&&row>=0) {
			DictField[] rez=new DictField[fields.length];
			for (int i=0; i<fields.length; i++)
				rez[i]=new DictField(fields[i], getFieldValue(row, i));
			return rez;
		}
		else
			return null;
	}
		
	public void addRow(String[] data) throws SQLException {
		DictField[] newfields=getFieldsFromStrings(data);
		close();
		dictTable.insert(newfields);
		refresh();
	}

	public void updateRow(int row, String[] data) throws SQLException {
		// The old values must be read before close(), because afterwards getFieldValue returns
		// null.
		DictField[] oldfields=getRow(row);
		DictField[] newfields=getFieldsFromStrings(data);
		close();
		dictTable.update(oldfields, newfields);
		refresh();
	}
	
	public void deleteRow(int row) throws SQLException {
		DictField[] oldfields=getRow(row);
		close();
		dictTable.delete(oldfields);
		refresh();
	}
	
	/**
	 * Возвращает количество записей словаря (статей)
	 */
	public int getRowCount() {
		return rowCount;		
	}
	
	/**
	 * Перечитывает данные из справочника и переформирует внутреннюю таблицу.
	 * @throws SQLException
	 */
	protected void refresh() throws SQLException {
		ResultSet rs=filterData==null?
				dictTable.select(true):
					dictTable.select(filterData, true);
		setData(rs);
	}
		
	/**
	 * Перемещает текущую позицию ResultSet'а в указанную строку (нумерация - от нуля) 
	 * @param row
	 * @throws SQLException
	 */
	private void moveToRow(int row) throws SQLException {
		// ResultSet.absolute is one-based, so row 2 moves to absolute(3). The call is skipped when
		// the cursor is already there.
		if (currentRow!=row && resultSet!=null) {
			resultSet.absolute(row+1);
			currentRow=row;
		}
	}
	
	/**
	 * Инициализация типов колонок по пустой выборке из справочника
	 * @throws SQLException
	 */
	private void setupColumns() throws SQLException {
		String sql=dict.getSelectQuery();
		// удаляем из оригинального запроса часть с сортировкой
		int i=sql.indexOf("ORDER BY");
		if (i>0)
			sql=sql.substring(0, i);
		sql+=" WHERE 1=0";
		PreparedStatement stmt=dictTable.getStatement(sql, true, ResultSet.CONCUR_READ_ONLY);
		try {
			ResultSet rs=stmt.executeQuery();
			try {
				setupColumns(rs.getMetaData());
			} finally {
				rs.close();
			}
		} finally {
			stmt.close();
		}
	}

	public Object getValueAt(int row, int column) {
		// The visible column is mapped to its field index before the value is read.
		return getFieldValue(row, translateTable[column]);
	}
	
	public Object getFieldValue(int row, int column) {
		try {
			moveToRow(row);
			// JDBC columns are one-based, hence column+1.
			return resultSet==null?null:resultSet.getObject(column+1);
		} catch (SQLException ex) {
			// A read error is logged and shown as an empty cell instead of breaking the table
			// rendering.
			Msg.error("Ошибка получения значения", ex);
			return null;
		}
	}
	
}
