/*
 * Duplicates the selected table row by adding a copy through the model and then selecting the last
 * row. It is bound to C under the name "table_copy_row". The action is enabled only for a
 * single-row selection that the model allows adding to. The model must implement both
 * RowsTableModel and IMoveableRowTableModel, since each is cast to.
 */
package com.priretec.ui.action;

import com.priretec.ui.table.IMoveableRowTableModel;
import com.priretec.ui.table.RowsTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

/**
 * Алгоритм для копирования строки из таблицы
 */
public class CopyRowTableAction extends AbstractTableAction {

	private static final long serialVersionUID = -3661521551335882101L;

	public CopyRowTableAction(JTable table) throws IllegalArgumentException {
		super(table, "Копировать", "Копировать строку (Ctrl+C)", "com/priretec/ui/image/", "copy.gif");
	}

	@Override
	protected void executeAction(ActionEvent evt) {
		int i = table.getSelectedRow();
		// With no selection, getSelectedRow gives -1 and nothing happens.
		if (i < 0) return;

		Object[] row = ((RowsTableModel)table.getModel()).getRow(i);
		if (row != null) {
			((RowsTableModel)table.getModel()).addRow(row);
		}
		// Selects the last row, where an appended copy lands. For example, 5 rows become 6 and row
		// index 5 is selected. This step runs even when getRow returned null.
		i = table.getRowCount() - 1;
		table.setRowSelectionInterval(i, i);		
	}

	@Override
	public int keyCode() {
		return KeyEvent.VK_C;
	}

	@Override
	public String actionName() {
		return "table_copy_row";
	}

	@Override
	protected boolean isEnable(ListSelectionEvent evt) {
		// доступно только при выделении ровно одной строки
		int[] l = table.getSelectedRows();
		if (l != null && l.length == 1) {
			return ((IMoveableRowTableModel)table.getModel()).enableAddRow();
		}
		return false;
	}

}
