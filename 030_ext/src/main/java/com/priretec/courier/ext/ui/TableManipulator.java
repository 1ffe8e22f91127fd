/*
 * Runs row commands (add, remove, copy, move up and move down) on a JTable backed by a
 * DocTableModel, then sets a fitting selection. The command is given by code or by name; names map
 * to codes through a lazily built pair array, and the result is stored in the instance. execute
 * first ends any cell edit in progress, so the edited value is committed or dropped before the
 * model changes. The table passed to execute is kept in a field, so getTable and getSelectedRows
 * report the last table acted on.
 */
package com.priretec.courier.ext.ui;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.view.docview.comp.models.DocTableModel;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTable;

public class TableManipulator {

	public static final String NAME_TYPE_ADD = "add";
	public static final String NAME_TYPE_REMOVE = "remove";
	public static final String NAME_TYPE_COPY = "copy";
	public static final String NAME_TYPE_MOVEUP = "up";
	public static final String NAME_TYPE_MOVEDOWN = "down";
	
	public static final int TYPE_ADD = 1;
	public static final int TYPE_REMOVE = 2;
	public static final int TYPE_COPY = 3;
	public static final int TYPE_MOVEUP = 4;
	public static final int TYPE_MOVEDOWN = 5;

	/**
	 * 0 means no command, and execute then only ends the edit.
	 */
	private int type;
	/**
	 * Even indices hold names and odd indices hold the matching Integer codes.
	 */
	private Object[] arrayMap;
	
	private JTable table; 
	
	public TableManipulator() {
	}
	
	public void setType(int type) {
		this.type = type; 
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Codes missing from the map, such as 0, give "".
	 */
	public String getTypeName() {
		for (int i = 0; i < getArrayMap().length; i += 2) {
			String name = (String) getArrayMap()[i];
			int code = ((Integer) getArrayMap()[i+1]).intValue();
			if (code == type) {
				return name;
			}
		}
		return "";
	}
	
	/**
	 * Matching ignores case, so "UP" gives 4. An unknown name resets type to 0, so the previous
	 * command is not run again.
	 */
	public void setTypeName(String typeName) {
		for (int i = 0; i < getArrayMap().length; i += 2) {
			String name = (String) getArrayMap()[i];
			int code = ((Integer) getArrayMap()[i+1]).intValue();
			if (name.equalsIgnoreCase(typeName)) {
				type = code;
				return;
			}
		}
		type = 0;
	}
	
	private Object[] getArrayMap() {
		if (arrayMap == null) {
			arrayMap = new Object[] { 
					NAME_TYPE_ADD, new Integer(TYPE_ADD),
					NAME_TYPE_COPY, new Integer(TYPE_COPY),
					NAME_TYPE_REMOVE, new Integer(TYPE_REMOVE),
					NAME_TYPE_MOVEUP, new Integer(TYPE_MOVEUP),
					NAME_TYPE_MOVEDOWN, new Integer(TYPE_MOVEDOWN)
			};
		}
		return arrayMap;
	}
	
	public JTable getTable() {
		return table; 
	}
	
	public int[] getSelectedRows() {
		return table != null ? table.getSelectedRows() : new int[0]; 
	}
	
	public void execute(JTable table, int type) {
		setType(type);
		execute(table);
	}
	
	public void execute(JTable table, String typeName) {
		setTypeName(typeName);
		execute(table);
	}
	
	public void execute(JTable table) {
		this.table = table;
		// For a remove, the edit is cancelled because its row is going away; otherwise it is
		// stopped to keep the typed value. If the editing row is not below the row count, the edit
		// can only be cancelled, and any exception from that is ignored.
		if (table.isEditing()) {
			if (type == TYPE_REMOVE) {
				table.editingCanceled(null);
			} else {
				int editingRow = table.getEditingRow(); 
				int countRows = table.getRowCount();
				if (editingRow < countRows) {
					table.editingStopped(null);
				} else {
					try { table.editingCanceled(null); } catch (Exception ignore) {}
				}
			}
		}
		
		switch (type) {
			case TYPE_ADD: 
				addRow();
				break;
			case TYPE_REMOVE: 
				removeRow();
				break;
			case TYPE_COPY: 
				copyRow();
				break;
			case TYPE_MOVEUP: 
				moveUp();
				break;
			case TYPE_MOVEDOWN: 
				moveDown();
				break;
		}
	}
	
	public void execute(IEditActionAccess acc, String tableName, int type) {
		execute(findTable(acc, tableName), type);
	}
	
	public void execute(IEditActionAccess acc, String tableName, String typeName) {
		execute(findTable(acc, tableName), typeName);
	}
	
	public void execute(IEditActionAccess acc, String tableName) {
		execute(findTable(acc, tableName));
	}
	
	private JTable findTable(IEditActionAccess acc, String tableName) {
		return acc.getTableView(tableName).getTable();
	}
	
	/**
	 * The new row goes just after the selected one, at the end when nothing is selected, and at 0
	 * in an empty table. For example, with 5 rows and row 2 selected, the row is inserted at 3 and
	 * then selected.
	 */
	private void addRow() {
		DocTableModel tableModel = (DocTableModel) table.getModel();
		int countRows = table.getRowCount();
		int i = 0;
		if (countRows > 0) {
			i = table.getSelectedRow();
			i = (i < 0 ? countRows : i + 1);
		}
		tableModel.addRow(i);
		table.setRowSelectionInterval(i, i);
	}
	
	/**
	 * Rows are removed from the highest index down, so each removal leaves the smaller indices
	 * still to be removed unchanged. The selection then goes to the last removed index, clamped to
	 * the last row: removing rows 3 and 4 of 5 leaves 3 rows, so index 4 becomes 2.
	 */
	private void removeRow() {
		int[] sel = table.getSelectedRows();
		table.clearSelection();
		if (sel == null || sel.length == 0) {
			return;
		}
		for (int i = sel.length - 1; i >= 0; i--) {
			((DocTableModel) table.getModel()).removeRow(sel[i]);
		}
		int start = sel[sel.length - 1];
		if (start >= table.getRowCount()) {
			start = table.getRowCount() - 1;
		}
		if (start >= 0) {
			table.setRowSelectionInterval(start, start);
		}
	}

	/**
	 * A single selected row is copied just below itself; several rows are copied to the end.
	 * Inserting at the same index while walking backward keeps the copies in their original order.
	 * For rows 1 and 3 of 5, insertIndex is 5: row 3 is copied to 5, then row 1 is copied to 5,
	 * pushing the first copy to 6, and rows 5–6 are selected.
	 */
	private void copyRow() {
		int[] index = table.getSelectedRows();
		if (index == null || index.length == 0) {
			return; 
		}
		int insertIndex;
		DocTableModel tableModel = (DocTableModel) table.getModel();
		insertIndex = index.length == 1 ? (index[0] + 1) : table.getRowCount();
		for (int i = index.length - 1; i >= 0; i--) {
			int rowIndex = index[i];
			ITableRow tableRow = tableModel.getRow(rowIndex);
			tableModel.addRow(insertIndex);
			tableModel.copyRowValues(insertIndex, tableRow);
		}
		int size = index.length - 1;
		if (size < 0) {
			size = 0;
		}
		table.setRowSelectionInterval(insertIndex, insertIndex + size);
	}
	
	/**
	 * The model shifts the rows by -1, and the selection is re-applied with the same offset.
	 */
	private void moveUp() {
		int[] sel = table.getSelectedRows();
		table.clearSelection();
		if (sel == null || sel.length == 0) {
			return; 
		}
		((DocTableModel) table.getModel()).move(sel, -1);
		setRowSelection(table, sel, -1);
	}
	
	private void moveDown() {
		int[] sel = table.getSelectedRows();
		table.clearSelection();
		if (sel == null || sel.length == 0) {
			return; 
		}
		((DocTableModel) table.getModel()).move(sel, 1);
		setRowSelection(table, sel, 1);
	}
	
	/**
	 * The shifted indices are grouped into contiguous runs. A run starting past the last row is
	 * skipped, and a run reaching past it is cut at size - 1.
	 */
	private void setRowSelection(JTable table, int[] sel, int offset) {
		int[] rows = addOffset(sel, offset);
		int size = table.getRowCount();
		for (Iterator<int[]> it = parseInterval(rows); it.hasNext();) {
			int[] interval = it.next();
			if (interval[0] >= size) {
				continue;
			}
			if (interval[1] >= size) {
				interval[1] = size - 1;
			}
			table.getSelectionModel().addSelectionInterval(interval[0], interval[1]);
		}
	}
	
	private int[] addOffset(int[] sel, int offset) {
		int[] result = new int[sel.length];
		for (int i = 0; i < sel.length; i++) {
			result[i] = sel[i] + offset;
		}
		return result;
	}
	
	/**
	 * For example, {2,3,5} gives [2,3] and [5,5]. Empty input would yield a single [0,0], but the
	 * callers return early on an empty selection.
	 */
	private Iterator<int[]> parseInterval(int[] rows) { 
		ArrayList<int[]> intervals = new ArrayList<int[]>();
		int[] index = new int[2];
		for (int i = 0; i < rows.length; i++) {
			if (i == 0) {
				index[0] = index[1] = rows[i];
			} else {
				if (index[1] + 1 == rows[i]) {
					index[1]++;
				} else {
					intervals.add(index);
					index = new int[2];
					index[0] = index[1] = rows[i];
				}
			}
		}
		intervals.add(index);
		return intervals.iterator();
	}
	
}
