/*
 * A table action that fills a cell by reflection. When it fires for exactly one selected column,
 * it builds a method name from "set" plus the column identifier with its first letter capitalised,
 * then calls that public method on the concrete subclass. The arguments are the selected row and
 * the column identifier. The action is enabled only for a single selected column listed in the
 * editable list. A null list enables it for any selection, but then executeAction still needs
 * exactly one selected column.
 */
package ru.priretec.courier.deploy.rse.doc.action.docedit.fill;

import com.priretec.ui.action.AbstractTableAction;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class DocTableActionHelper
        extends AbstractTableAction {


    public DocTableActionHelper(JTable table, String text, String tooltip, String iconDir, String iconName) {
        super(table, text, tooltip, iconDir, iconName);
    }

    public void setEditableColumnList(List _editableColumnList) {
        this.editableColumnList = _editableColumnList;
    }

    /** @return the editableColumnList*/
    public List getEditableColumnList() {
        return editableColumnList;
    }

    // Calls set<ColumnName>(int, String) on this action for the selected column.
    protected void executeAction(ActionEvent evt) {
        TableColumn tc = getSelectedColumn();
        if (null == tc) {
            return;
        }
        // A column with identifier "signKey" or "SignKey" leads to a call of setSignKey(int,
        // String).
        String columnName = tc.getIdentifier().toString();
        try {
            // getSelectedRow is passed as is, so with no row selected the setter receives -1.
            this.invokeSetMethod(table.getSelectedRow(), columnName);
        } catch (Exception ex) {
            // Lookup or invocation failures, such as a column without a matching setter, are
            // printed and swallowed, so the action has no effect.
            ex.printStackTrace();
        }

    }

    protected boolean isEnable(ListSelectionEvent evt) {
        if (null == editableColumnList) {
            return true;
        }

        TableColumnModel tcm = table.getColumnModel();
        int[] selectedColumns = tcm.getSelectedColumns();
        // Zero or several selected columns disable the action, in the same way getSelectedColumn
        // rejects them.
        if ((selectedColumns.length == 0) || (selectedColumns.length > 1)) {
            return false;
        }
        table.getModel();

        TableColumn tc = tcm.getColumn(selectedColumns[0]);
        return editableColumnList.contains(tc.getIdentifier().toString());
    }

    private TableColumn getSelectedColumn() {
        TableColumnModel tcm = table.getColumnModel();
        int[] selectedColumns = tcm.getSelectedColumns();
        if ((selectedColumns.length == 0) || (selectedColumns.length > 1)) {
            return null;
        }

        return tcm.getColumn(selectedColumns[0]);
    }

    private void invokeSetMethod(int rowIndex, String columnName)
            throws Exception {
        String methodName = "set" +
                Character.toUpperCase(columnName.charAt(0)) + columnName.substring(1);
        // getMethod finds only public methods, inherited ones included, with exactly the
        // parameters (int, String).
        Method method = this.getClass().getMethod(methodName, new Class[]{int.class, String.class});
        method.invoke(this, new Object[]{new Integer(rowIndex), columnName});
    }

    private List editableColumnList;
    private Map setMethods = new HashMap();
}
