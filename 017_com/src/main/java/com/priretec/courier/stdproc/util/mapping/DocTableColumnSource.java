/*
 * A document source bound to one column of a named table in the document. Both getValue and
 * setValue act on the row currently selected in that table's on-screen view, found through
 * IEditActionAccess. Neither one does anything if the table is missing or the selected index is
 * out of range.
 */
package com.priretec.courier.stdproc.util.mapping;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.view.docview.form.IDocTableView;

public class DocTableColumnSource extends AbstractDocSource {
	private String tableColumnName;
	private String tableName;

	public DocTableColumnSource() {
	}

	/**
	 * The result is null when the table is missing, the selected index is outside 0..rowCount-1,
	 * or the cell is null. For example, with 5 rows a selection of 2 reads row 2, while -1 or 5
	 * gives null.
	 */
	String getValue(IEditActionAccess editActionAccess, DocContent docContent) {

		assert tableColumnName != null;
		assert tableName != null;

		String result = null;
		IDocTable table = docContent.getTable(tableName);
		if (table != null) {
			int tableRowIndex = getSelectedRowIndex(editActionAccess, table);
			if (tableRowIndex >= 0 && tableRowIndex < table.getRowCount()) {
				Object cellValue = table.getValue(tableRowIndex, tableColumnName);
				if (cellValue != null) {
					result = cellValue.toString();
				}
			}
		}
		return result;
	}

	/**
	 * The selection exists only in the view, so the view is looked up by the table's own name.
	 */
	int getSelectedRowIndex(IEditActionAccess editActionAccess, IDocTable table) {
		String tableName = table.getName();
		IDocTableView tableView = editActionAccess.getTableView(tableName);
		return tableView.getTable().getSelectedRow();
	}

	public String getDocTableColumnName() {
		return tableColumnName;
	}

	public void setDocTableColumnName(String name) {
		tableColumnName = name;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * The range check matches the one in getValue, so with no valid selected row the write is
	 * silently dropped.
	 */
	void setValue(IEditActionAccess editActionAccess, DocContent docContent, String value) {
		assert tableColumnName != null;
		assert tableName != null;

		IDocTable table = docContent.getTable(tableName);
		if (table != null) {
			int tableRowIndex = getSelectedRowIndex(editActionAccess, table);
			if (tableRowIndex >= 0 && tableRowIndex < table.getRowCount()) {
				table.setValue(value, tableRowIndex, tableColumnName);
			}
		}
	}
}
