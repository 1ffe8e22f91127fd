/*
 * Table action that overwrites two cells of the selected row, or of the first row when none is
 * selected, with fixed values; its label, tooltip and icon name are empty and it is always
 * enabled.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.ui.action.ITableAction;
import com.priretec.ui.table.RowsTableModel;

import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

public class FillRowAction implements ITableAction
{
    public FillRowAction()
    {
    }

    public String getLabel()
    {
        return "";
    }

    public String getToolTip()
    {
        return "";
    }

    public String getIconName()
    {
        return "";
    }

    public void actionExecute(ActionEvent evt, JTable table, Properties prop)
    {
        RowsTableModel model = (RowsTableModel)table.getModel();
        int i = table.getSelectedRow();
        i = i >= 0 ? i : 0;
        Object[] arr = model.getRow(i);
        // Columns 0 and 2 get fixed values, so the row must have at least three cells.
        arr[0] = "11111111";
        arr[2] = "22222222";
        model.setRow(arr, i);
    }

    public boolean isEnable(ListSelectionEvent evt, JTable table)
    {
        return true;
    }
}
