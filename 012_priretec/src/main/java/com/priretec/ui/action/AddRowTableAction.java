/*
 * Table action that inserts a row right after the selected row, or after the last row when nothing
 * is selected, and then selects the row at the insert position. It is enabled only while at most
 * one row is selected and the model reports that adding is allowed.
 */
package com.priretec.ui.action;

import com.priretec.ui.table.IMoveableRowTableModel;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

/**
 * Creates action, who inserts a new row on the position next after current
 * position.
 */
public class AddRowTableAction extends AbstractTableAction {
	private static final long serialVersionUID = 6689101628266926897L;

	/**
	 * Constructs a new action.
	 * 
	 */
	public AddRowTableAction(JTable table) throws IllegalArgumentException {
		super(table, "Добавить", "Добавить строку (Ctrl+Ins)",
				"com/priretec/ui/image/", "add.gif");
		setEnabled(true);
	}

    protected void executeAction(ActionEvent evt) {
        int i = -1;
        if (table.getRowCount() > 0)
            i = table.getSelectedRow();
        if (i < 0)
            i = table.getRowCount() - 1;

        int size = table.getRowCount();
        // Example: with 5 rows and row 2 selected, i becomes 3 and addRow(3) is called; with no
        // selection, i goes from 4 to 5, so the row is appended.
        i++;
        ((IMoveableRowTableModel) table.getModel())
                .addRow(i < 0 ? 0 : i);
        // An unchanged row count means the model inserted nothing, so the selection falls back to
        // the previously selected row.
        if (size == table.getRowCount()) i--;
        if (i < 0)
            i = 0;
        if (i >= table.getRowCount())
            i = table.getRowCount() - 1;
        
        table.setRowSelectionInterval(i,i);
    }

	public int keyCode() {
		return 155;
	}

	public String actionName() {
		return "table_insert_row";
	}

    protected boolean isEnable(ListSelectionEvent evt) {
        int[] l = table.getSelectedRows();
        return (l == null || l.length <= 1)
                && ((IMoveableRowTableModel) table.getModel())
                        .enableAddRow();
    }
}
