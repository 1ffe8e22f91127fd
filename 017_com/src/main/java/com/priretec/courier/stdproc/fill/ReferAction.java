/*
 * Table action, also bound to a hot key, that writes a fixed string into the selected cell. It
 * acts only when exactly one row is selected and the first selected column has index 1. isEnable
 * applies the same selection test as actionExecute.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.ui.action.IHotKeyAction;
import com.priretec.ui.action.ITableAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

public class ReferAction implements ITableAction, IHotKeyAction {
    public String getLabel() {
        return "Справочник";
    }

    public String getToolTip() {
        return "Вызов справочника";
    }

    public String getIconName() {
        return "com/priretec/courier/image/property.gif";
    }

    public void actionExecute(ActionEvent e, JTable table, Properties prop) {

        int[] selRows = table.getSelectedRows();
        int selCols[] = table.getSelectedColumns();

        // The selection is checked again here rather than relying on isEnable. With several
        // columns selected, only the first index is tested, so selecting columns 1 and 2 still
        // passes.
        if (selRows != null &&
                selRows.length == 1 &&
                selCols != null &&
                selCols.length > 0 &&
                selCols[0] == 1
            ) {
            // Both indexes are view indexes as returned by JTable, and setValueAt expects view
            // indexes.
            table.setValueAt("999999", selRows[0], selCols[0]);
        }
    }

    public boolean isEnable(ListSelectionEvent e, JTable table) {
        int selectedRows[] = table.getSelectedRows();
        int selectedCols[] = table.getSelectedColumns();

        return selectedRows != null &&
                selectedRows.length == 1 &&
                selectedCols != null &&
                selectedCols.length > 0 &&
                selectedCols[0] == 1;
    }

    public String actionName() {
        return "TABLE_REF";
    }

    public int keyCode() {
        return KeyEvent.VK_1;
    }
}
