/*
 * Select editor that offers the columns of a table, taken from a table editor it listens to or
 * from the column being set.
 */
package com.priretec.dictionary.model;

import com.priretec.beans.editors.SelectEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Vector;

/**
 * Editor for Table column. Updates its list of columns when the table value has changed
 */
public class TableColumnEditor extends SelectEditor implements PropertyChangeListener{
	
	private Table table;
	
	public void propertyChange(PropertyChangeEvent evt) {
		// The event source must be a PropertyEditor whose value is a Table or null; otherwise the
		// casts throw.
		PropertyEditor editor = (PropertyEditor)evt.getSource();
		setTable((Table)editor.getValue());
	}
	
	/*
	 * Updates table
	 */
	private void setTable(Table _table){
		table = _table;
		Vector list;
		// With no table, the choice list is empty.
		if (table == null) {
			list = new Vector();
		}
		else
			list = new Vector(table.getAllColumns().getColumns());
		setList(list);
	}
	
	/**
	 * @see SelectEditor#setValue
	 */
	@Override
	public void setValue(Object value){
		if (value != null){
			TableColumn column = (TableColumn)value;
			// A column without a table keeps the current list.
			if (column.getTable() != null)
				setTable(column.getTable());
		}
		super.setValue(value);
	}
	
}
