/*
 * Table action that moves the selected rows one position down through an IMoveableRowTableModel
 * and keeps them selected at their new positions; it reports the Down arrow key code.
 */
package com.priretec.ui.action;

import com.priretec.ui.table.IMoveableRowTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

public class MoveDnRowTableAction extends AbstractTableAction {
	private static final long serialVersionUID = -7825013091944494387L;

	public MoveDnRowTableAction(JTable table) throws IllegalArgumentException {
		super(table, "Вниз", "Переместить вниз (Ctrl+Dn)", "com/priretec/ui/image/", "next.gif");
	}

	public int keyCode() {
	    return KeyEvent.VK_DOWN;
    }

	public String actionName() {
	    return "table_down_row";
    }

	protected void executeAction(ActionEvent evt) {
		int[] sel = table.getSelectedRows();
		table.clearSelection();
		if (sel == null || sel.length == 0)
			return;
		((IMoveableRowTableModel) table.getModel()).move(sel, 1);
		for (int i = 0; i < sel.length; i++) {
			int index = sel[i] + 1;
			if (index < 0)
				index = 0;
			else if (index >= table.getRowCount())
				index = table.getRowCount() - 1;
			table.addRowSelectionInterval(index, index);
		}
	}

	protected boolean isEnable(ListSelectionEvent evt) {
		int[] l = table.getSelectedRows();
		// Enabled only for exactly one selected row that is not the last, and only if the model
		// allows changes; with five rows, selecting row 4 disables it.
		if (l == null || l.length != 1)
			return false;
		else
			return l[l.length - 1] < (table.getRowCount() - 1)
				&& ((IMoveableRowTableModel) table.getModel()).enableChange();
	}
}
