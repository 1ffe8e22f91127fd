/*
 * Describes the "Документ" column of the tree table. Its column class is TreeTableModel, and both
 * its header and its tooltip read "Документ". Its value for a row is the document itself, and
 * sorting by it is off.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.view.docview.ditable.column.AbstractDocTableColumn;
import com.priretec.ui.treetable.TreeTableModel;

import javax.swing.Icon;

public class TreeTableColumnInfo extends AbstractDocTableColumn {

	/**
	 * @see com.priretec.ui.table.IColumnInfo#getColumnClass()
	 */
	public Class<?> getColumnClass() {
		return TreeTableModel.class;
	}

	/**
	 * @see com.priretec.ui.table.IColumnInfo#getColumnName()
	 */
	public String getColumnName() {
		return "Документ";
	}

	/**
	 * @see com.priretec.ui.table.IColumnInfo#getColumnToolTip()
	 */
	public String getColumnToolTip() {
		return "Документ";
	}

	public Icon getIcon() {
		return null;
	}

	/**
	 * @see com.priretec.courier.view.docview.ditable.column.AbstractDocTableColumn#getValue(com.priretec.courier.doc.Doc)
	 */
	@Override
	public Object getValue(final Doc aDoc) {
		// The cell value is the Doc object itself rather than one of its attributes.
		return aDoc;
	}

	
	/**
	 * @see com.priretec.courier.view.docview.ditable.column.AbstractDocTableColumn#isSorting()
	 */
	public boolean isSorting() {
		// Returning false keeps this column out of sorting.
		return false;
	}
}
