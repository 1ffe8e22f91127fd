/*
 * Table action labelled Import whose execution only prints a message to standard output; it is
 * enabled only while at least one table row is selected.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.ui.action.ITableAction;

import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

public class ImportAction implements ITableAction
{
    public ImportAction()
    {
    }

    public String getLabel()
    {
        return "Импорт";
    }

    public String getToolTip()
    {
        return "Вызов справочника";
    }

    public String getIconName()
    {
        return "import.gif";
    }

    public void actionExecute(ActionEvent evt, JTable table, Properties prop)
    {
        System.out.println("Call referens");
    }

    public boolean isEnable(ListSelectionEvent evt, JTable table)
    {
        int[] l = table.getSelectedRows();
        // A null or empty selection disables it.
        return l == null || l.length <= 0 ? false : true;
    }
}
