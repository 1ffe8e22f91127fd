/*
 * Table action that deletes every selected row from an IMoveableRowTableModel and then selects one
 * nearby row.
 */
package com.priretec.ui.action;

import com.priretec.ui.table.IMoveableRowTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

public class RemoveRowTableAction extends AbstractTableAction {
	private static final long serialVersionUID = 4943883925343744581L;

	public RemoveRowTableAction(JTable table) throws IllegalArgumentException {
		super(table, "Удалить", "Удалить строку (Ctrl+Del)", "com/priretec/ui/image/", "delete.gif");
	}

	public int keyCode() {
	    return KeyEvent.VK_DELETE;
    }

	public String actionName() {
	    return "table_delete_row";
    }

	protected void executeAction(ActionEvent evt) {
		int[] sel = table.getSelectedRows();
		table.clearSelection();
		if (sel == null || sel.length == 0)
			return;
		// Rows are removed from the highest index down, so each removal leaves the indices still
		// to be removed unshifted.
		for (int i = sel.length - 1; i >= 0; i--) {
			((IMoveableRowTableModel) table.getModel()).removeRow(sel[i]);
		}
		// Selects the row now at the last removed index, clamped to the end: removing rows 1 and 3
		// of five leaves three rows, so row 2 is selected. An emptied table gets no selection.
		int start = sel[sel.length - 1];
		if (start >= table.getRowCount())
			start = table.getRowCount() - 1;
		if (start >= 0)
			table.setRowSelectionInterval(start, start);
	}

	protected boolean isEnable(ListSelectionEvent evt) {
		int[] l = table.getSelectedRows();
		return (l != null)
			&& l.length > 0
			&& ((IMoveableRowTableModel) table.getModel()).enableChange();
	}
}
