/*
 * A Swing table model that shows one IDocTable and hides its PROCNUMBERSYSTEM column. A null table
 * gives zero rows and zero columns.
 */
package com.priretec.courier.ext.process.bridge;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableColumn;
import com.priretec.courier.doc.table.TableColumnType;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

class ProcedureTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 2736880589407324768L;
	
	private IDocTable						table;
	
	private ArrayList<ITableColumn>			columns;

	public IDocTable getTable() {
		return table;
	}

	public void setTable(IDocTable table) {
		IDocTable oldTable = this.table;
		// A data change is always fired on a new table. A structure change is fired only when
		// switching to or from null, not between two non-null tables.
		if (oldTable != table) {
			this.table = table;
			initColumns();
			this.fireTableDataChanged();
			if (oldTable == null || table == null) {
				this.fireTableStructureChanged();
			}
		}
	}
	
	private void initColumns () {
		// The column count is only the starting capacity, because the ignored column is skipped.
		int    size = (table != null) ? table.getColumnCount() : 0; 
		
		ArrayList<String> ignoreNames = new ArrayList<String> (1);
		ignoreNames.add("PROCNUMBERSYSTEM");
		
		columns = new ArrayList<ITableColumn> (size);
		if (table != null) {
			Iterator<ITableColumn> it = table.getDocTableInfo().getColumns();
			while (it.hasNext()) {
				ITableColumn type = it.next();
				// Columns keep the table's declared order. A name is skipped only on an exact,
				// case-sensitive match.
				if (!ignoreNames.contains(type.getName())) {
					columns.add(type);
				}
			}
		}
	}

	public int getColumnCount() {
		return (table != null) ? columns.size() : 0;
	}

	public int getRowCount() {
		return (table != null) ? table.getRowCount() : 0;
	}
	
	private TableColumnType getColumnType (int columnIndex) {
		// Columns are cast to TableColumnType to reach getObjectClass and getDesc.
		return (TableColumnType) columns.get(columnIndex);
	}
	
	private String getColumnSystemName (int columnIndex) {
		return getColumnType(columnIndex).getName();
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return  (table != null) 
		             ?  getColumnType(columnIndex).getObjectClass() : String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Object result;
		
		if (table != null) {
			// Model column indexes go through the filtered list. If PROCNUMBERSYSTEM is the first
			// table column, model column 0 reads table column 1.
			String	name	= getColumnSystemName(columnIndex);
			result = table.getValue(rowIndex, name);
		} else {
			result = null;
		}
		
		return result;
	}
	
	@Override
	public String getColumnName (int columnIndex) {
		return (table != null) ? getColumnType(columnIndex).getDesc() : "n/a";
	}

	
}
