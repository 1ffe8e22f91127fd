/*
 * Edits a PhoneNumberList as a one-column table plus a checkbox, and changes the list only when
 * the dialog closes with status 1. init copies the list into a DefaultTableModel; the toolbar
 * actions add, delete and reorder rows in that model; valueChanged enables the actions to match
 * the selected row. On a status-1 close, any open cell edit is committed, then the checkbox value
 * and the column values, in table order, are written back to the list. If that throws, an error is
 * shown and the dialog stays open. saveState and restoreState keep the table's view state under
 * the caller's key plus ".phoneListView".
 */
package com.priretec.courier.si.transport;

import com.priretec.ui.AdvancedToolBar;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.table.StateableJTable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog for editing phone list
 */
public class PhoneNumberListDlg extends OKCancelDlg implements ListSelectionListener {
    /**
     * Resource folders for the toolbar icons: iconDir holds the add and delete images, uiIconDir
     * holds the up and down images.
     */
    private static String iconDir = "com/priretec/courier/image/";    
    private static String uiIconDir = "com/priretec/ui/image/";
    static final String TITLE = "Список телефонов";    
    
    /**
     * The list being edited. The table works on a copy of its values, so the list is untouched
     * until close writes them back.
     */
    private PhoneNumberList phoneList;
    private DefaultTableModel phoneListData;
    private StateableJTable phoneListView;
    private JCheckBox moveSuccessTop;

    /**
     * Created during field initialisation, before a constructor runs init, so the toolbar can add
     * them. All but addAction start disabled until a row is selected.
     */
    private Action addAction    = new AddAction();
    private Action deleteAction = new DeleteAction();
    private Action moveUpAction = new MoveUpAction();
    private Action moveDownAction = new MoveDownAction();

    /**
     * Creates new <code>PhoneNumberListDlg</code> instance.
     */
    public PhoneNumberListDlg(Dialog parent, PhoneNumberList _phoneList) throws Exception {
        // phoneList must be assigned before init, which reads it. pack runs before
        // setLocationRelativeTo so the final size is known when the dialog is positioned.
        super(parent, TITLE);
        phoneList = _phoneList;
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Same as the Dialog-parent constructor, but for a Frame owner.
     */
    public PhoneNumberListDlg(Frame parent, PhoneNumberList _phoneList) throws Exception {
        super(parent, TITLE);
        phoneList = _phoneList;
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    private void init() throws Exception {
        Container cnt = getContentPane();
                
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel editListPanel = new JPanel(new BorderLayout());        
                
        //
        // phoneList panel
        //
        phoneListData = new DefaultTableModel();
        // Sizes the model to one row per list entry. addColumn then copies element i of the list
        // into row i of the new column.
        phoneListData.setRowCount(phoneList.getList().size());
        phoneListData.addColumn("Номер", phoneList.getList());
        phoneListView = new StateableJTable(phoneListData);
        phoneListView.setPreferredScrollableViewportSize(new Dimension(100, 150));
        // Every cell uses PhoneNumberCellEditor, since the one column reports Object as its class.
        phoneListView.setDefaultEditor(Object.class, new PhoneNumberCellEditor());
        
        ListSelectionModel smodel = phoneListView.getSelectionModel();
        // Single selection lets getSelectedRow name the one row that delete and move act on.
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        smodel.addListSelectionListener(this);

        editListPanel.add(new JScrollPane(phoneListView), BorderLayout.CENTER);

        // toolbar        
        AdvancedToolBar toolBar = new AdvancedToolBar(SwingConstants.VERTICAL);
        toolBar.setFloatable(false);
        toolBar.add(addAction);
        toolBar.add(deleteAction);
        toolBar.add(moveUpAction);
        toolBar.add(moveDownAction);
        editListPanel.add(toolBar, BorderLayout.EAST);

        mainPanel.add(editListPanel, BorderLayout.CENTER);
        
        //
        // moveSuccessTop checkbox
        //
        moveSuccessTop = new JCheckBox(
                "При соединении перемещать в начало списка",
                phoneList.isMoveSuccessTop());
        moveSuccessTop.setToolTipText("Перемещать использованный номер в начало списка телефонов");
        
        mainPanel.add(moveSuccessTop, BorderLayout.SOUTH);

        //
        // cnt
        //
        cnt.add(mainPanel, BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    //
    // ListSelectionListener
    // 
    public void valueChanged(ListSelectionEvent evt) {
        // sel is -1 when nothing is selected. Example with 3 rows: row 0 enables delete and down;
        // row 1 enables all three; row 2 enables delete and up.
        int sel = phoneListView.getSelectedRow();        
        deleteAction.setEnabled(sel >= 0);
        moveUpAction.setEnabled(sel > 0);
        moveDownAction.setEnabled(sel < phoneListData.getRowCount()-1);
    }
    
    //
    // OKCancelDlg
    //
    protected void close(int retStatus) {
        // Only status 1 copies the edits back; any other status just closes.
        if(retStatus == 1) {
            try {
                // Commits a cell still being edited so its text is in the model before rows are
                // read. This is skipped when the table is empty.
                if(phoneListData.getRowCount() > 0)
                    phoneListView.completeEditing();

                // Applied before setList, so if setList then throws, this checkbox value has
                // already been set on the list.
                phoneList.setMoveSuccessTop(moveSuccessTop.isSelected());
                
                // Each row is a Vector whose element 0 is the number. Reading rows in order keeps
                // the order set with the up and down actions.
                Vector data = phoneListData.getDataVector();
                Vector newList = new Vector();
                for (Enumeration e = data.elements(); e.hasMoreElements();) {
                    Vector row = (Vector)e.nextElement();
                    newList.addElement(row.elementAt(0));
                }
                phoneList.setList(newList);
            }
            catch (Exception e) {
                MsgBox.showErrorMessage(this,
                        "Ошибка при установке списка телефонов", e);
                // Returning without super.close leaves the dialog open with the user's edits
                // intact.
                return;
            }
        }
        super.close(retStatus);
    }

    public void saveState(Properties prop, String part) {
        // The suffix separates the table's saved keys from the dialog's own keys under the same
        // prefix.
        phoneListView.saveState(prop, part + ".phoneListView");
        super.saveState(prop, part);
    }

    public void restoreState(Properties prop, String part) {
        phoneListView.restoreState(prop, part + ".phoneListView");
        super.restoreState(prop, part);
    }

    
    /**
     * Removes the selected row after the user answers Yes; any other answer leaves the table as
     * is.
     */
    class DeleteAction extends IconAction {
        DeleteAction() {
            super ("Удалить", "Удалить номер телефона", iconDir, "delete.gif");
            setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent evt) {
            int sel = phoneListView.getSelectedRow();
            
            // Guards against a call with no selection, even though the action is disabled then.
            if (sel < 0) return;

            if (JOptionPane.showConfirmDialog(
                    PhoneNumberListDlg.this,
                    "Вы действительно хотите удалить выделенную запись?",
                    "Подтверждение",
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                return;

            phoneListData.removeRow(sel);            
        }
    }

    /**
     * Always enabled. It appends an empty row and opens it for editing at once.
     */
    class AddAction extends IconAction {
        AddAction() {
            super ("Добавить", "Добавить новый номер телефона", iconDir, "add.gif");
        }
        
        public void actionPerformed(ActionEvent evt) {
            phoneListData.addRow(new Object[] {""});
            // The new row is last, so the editor opens on row count minus 1, column 0.
            phoneListView.editCellAt(phoneListView.getRowCount()-1, 0);
            // Focus moves into the editor so typing goes straight into the new cell.
            phoneListView.getEditorComponent().requestFocus();
        }
    }

    class MoveUpAction extends IconAction {
        MoveUpAction() {
            super ("Вверх", "Вверх", uiIconDir, "up.gif");
            setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent evt) {
            int sel = phoneListView.getSelectedRow();            
            if (sel < 1) return;
            // Moves the single row one place up. With sel 2, the row goes to index 1 and the
            // selection follows, so clicking again keeps moving the same number.
            phoneListData.moveRow(sel, sel, sel-1);
            phoneListView.setRowSelectionInterval(sel-1, sel-1);
        }
    }
    
    class MoveDownAction extends IconAction {
        MoveDownAction() {
            super ("Вниз", "Вниз", uiIconDir, "down.gif");
            setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent evt) {
            int sel = phoneListView.getSelectedRow();
            // The last row cannot move down. With 3 rows, sel 2 returns here, as does sel -1.
            if (sel < 0 || sel >= phoneListData.getRowCount()-1) return;
            phoneListData.moveRow(sel, sel, sel+1);
            phoneListView.setRowSelectionInterval(sel+1, sel+1);            
        }                
    }

}
