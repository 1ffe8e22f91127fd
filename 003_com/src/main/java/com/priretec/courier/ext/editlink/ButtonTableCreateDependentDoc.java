/*
 * Table toolbar action that creates a new document of destType from the document open in the
 * enclosing EditPanel. It passes the selected table rows to CreatorNewDoc and opens the result in
 * an edit dialog. The action is enabled only when an EditPanel is found, its content is actual and
 * the number of selected rows fits isMultiRows.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.DocEditDlg;
import com.priretec.courier.action.docedit.EditPanel;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.ext.stdproc.CreatorNewDoc;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.ITableAction;
import com.priretec.util.Msg;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

/**
 * Кнопка для создания документа из текущего документа (родительского)
 *
 */
public class ButtonTableCreateDependentDoc implements ITableAction {

    /**
     * Stays null until setDocType is called; while it is null, actionExecute does nothing.
     */
    DocType destType;
    /**
     * When false, exactly one selected row enables the action; when true, one or more rows do.
     */
    boolean isMultiRows = false;

    public String getLabel() {
        return "Новый документ";
    }

    public String getToolTip() {
        return "Создание нового документа";
    }

    public String getIconName() {
        return "new.gif";
    }

    public boolean isEnable(ListSelectionEvent evt, JTable viewtable) {
        EditPanel edit = findEdit(viewtable);
        boolean enable = edit != null ? edit.isContentActual() : false;
        if (enable) {
            int countRows = viewtable.getSelectedRowCount();
            enable = isMultiRows ? countRows > 0 : countRows == 1;
        }
        return enable;
    }

    public void actionExecute(ActionEvent evt, JTable viewtable, Properties states) {
        EditPanel edit = findEdit(viewtable);
        if (edit == null || destType == null) {
            return;
        }
        Doc srcDoc = edit.getCurrentDoc();
        CreatorNewDoc creator = new CreatorNewDoc();
        int[] rows = viewtable.getSelectedRows();
        // A single row goes through setRowInSourceDoc; any other count, including none, goes
        // through setRowsInSourceDoc.
        if (rows.length == 1) {
            creator.setRowInSourceDoc(rows[0]);
        } else {
            creator.setRowsInSourceDoc(rows);
        }
        try {
            Doc destDoc = creator.createNewDoc(destType, srcDoc);
            DocEditDlg.showDoc(edit, destDoc);
        } catch (Exception exc) {
            Msg.logStackTrace(exc);
            MsgBox.showErrorMessage("Ошибка создания документа", exc);
        }
    }

    protected void setDocType(DocType type) {
        destType = type;
    }

    /**
     * Walks up the parent chain and stops at the first EditPanel or Window. A Window, or the top
     * of the chain, gives null, so a panel outside the table's window is never found.
     */
    private EditPanel findEdit(Container component) {
        while (component != null) {
            if (component instanceof EditPanel || component instanceof Window) {
                break;
            } else {
                component = component.getParent();
            }
        }
        return component instanceof EditPanel ? (EditPanel) component : null;
    }
}
