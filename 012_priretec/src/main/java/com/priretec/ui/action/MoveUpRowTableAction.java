/*
 * Table action that moves the selected rows one position up through an IMoveableRowTableModel and
 * keeps them selected at their new positions; it reports the Up arrow key code.
 */
package com.priretec.ui.action;

import com.priretec.ui.table.IMoveableRowTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

public class MoveUpRowTableAction extends AbstractTableAction {
	private static final long serialVersionUID = 8168264672220484951L;

	public MoveUpRowTableAction(JTable table) throws IllegalArgumentException {
		super(table, "Вверх", "Переместить вверх (Ctrl+Up)", "com/priretec/ui/image/", "prev.gif");
	}

	protected void executeAction(ActionEvent evt) {
		int[] sel = table.getSelectedRows();
		table.clearSelection();
		if (sel == null || sel.length == 0)
			return;
		((IMoveableRowTableModel) table.getModel()).move(sel, -1);
		for (int i = 0; i < sel.length; i++) {
			int index = sel[i] - 1;
			if (index < 0)
				index = 0;
			else if (index >= table.getRowCount())
				index = table.getRowCount() - 1;
			table.addRowSelectionInterval(index, index);
		}
	}

	public int keyCode() {
	    return KeyEvent.VK_UP;
    }

	public String actionName() {
	    return "table_up_row";
    }

	protected boolean isEnable(ListSelectionEvent evt) {
		int[] l = table.getSelectedRows();
		// Enabled only for exactly one selected row below the first, and only if the model allows
		// changes; selecting row 0 disables it.
		if (l == null || l.length != 1)
			return false;
		else
			return l[0] > 0 && ((IMoveableRowTableModel) table.getModel()).enableChange();
	}
}
