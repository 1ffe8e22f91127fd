/*
 * Holds a column name and index given at construction and exposes them through the ITableColumn
 * getters.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.doc.table.ITableColumn;

public class ColumnInfo implements ITableColumn {
	private String name;
	private int index;

	public ColumnInfo(String _name, int indx) {
		name = _name;
		index = indx;
	}

	public String getName() { return name; }
	public int getIndex() { return index; }
}
