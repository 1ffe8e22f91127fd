/*
 * Lets the user fill document table cells from the "SignKey" dictionary. The constructor enables
 * the action only for columns that are not editable in row 0. When the action fires, the base
 * class calls setSignKey for a column whose identifier capitalises to "SignKey". setSignKey opens
 * a dictionary selection dialog and, after a confirmed choice, copies the chosen record's
 * "PublicKeyRef" field into the clicked column and its "Name" field into the "SignName" column of
 * the same row. Dictionary errors are reported in a message box and not thrown.
 */
package ru.priretec.courier.deploy.rse.doc.action.docedit.fill;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.DictSelectDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.dictionary.view.Selection;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SignsTable
        extends DocTableActionHelper {


    public SignsTable(JTable table) {
        super(table, "Cправочник", "Выбор из справочника", "com/priretec/courier/image/", ICON_FILE);

        TableColumnModel tcm = table.getColumnModel();
        TableModel tm = table.getModel();
        int columnCount = tcm.getColumnCount();
        List enableColumnList = new ArrayList();
        for (int i = 0; i < columnCount; i++) {
            // Only row 0 of the model is checked. Columns the user cannot edit directly are the
            // ones this action may fill.
            if (tm.isCellEditable(0, tcm.getColumn(i).getModelIndex())) {
                continue;
            }
            TableColumn tc = tcm.getColumn(i);
            enableColumnList.add(tc.getIdentifier().toString());
        }

        setEditableColumnList(enableColumnList);
    }

    protected void executeAction(ActionEvent evt) {
        super.executeAction(evt);
    }

    /**
     * This must stay public with parameters (int, String), because DocTableActionHelper finds it
     * through getMethod.
     */
    public void setSignKey(int rowIndex, String columnName) {
        Map fieldMap = new HashMap();
        // The map keys are dictionary field names and the values are document column names. The
        // clicked column receives PublicKeyRef.
        fieldMap.put(ARTICLE_DICT_NAME, columnName);
        fieldMap.put("Name", "SignName");
        try {
            // The comma-separated path is split into trimmed parts. "SignKey" has no comma, so the
            // path has one element.
            StringTokenizer st = new StringTokenizer(ARTICLE_DICT_SELECTPATH, DELIM);
            ArrayList selecList = new ArrayList();
            while (st.hasMoreTokens()) {
                selecList.add(st.nextToken().trim());
            }
            this.setValueFromDict((String[]) selecList.toArray(new String[0]), rowIndex, fieldMap);
        } catch (Exception ex) {
            // Any failure, including a failed setValue, is shown to the user with the table as the
            // parent.
            MsgBox.showErrorMessage(table, "Ошибка при доступе к справочнику", ex);
        }
    }

    private void setValueFromDict(String[] selectPath, int rowIndex, Map fieldMap)
            throws Exception {
        DictRegistry dr = DictRegistry.getInstance();
        SelectPath searchParh = new SelectPath(selectPath);
        Window parent = UITools.getComponentOwner(table);
        DictSelectDlg dictDlg = null;
        // The dialog constructor is chosen by the owner's type: a Frame owner uses the Frame form,
        // and any other owner is cast to Dialog.
        if (parent instanceof Frame) {
            dictDlg = new DictSelectDlg((Frame) parent, searchParh);
        } else {
            dictDlg = new DictSelectDlg((Dialog) parent, searchParh);
        }
        Selection selection = null;
        try {
            // Saved dialog state is applied under the key "DictSelectDlg" before showing and
            // stored again afterwards. closeData runs in finally, so it is called even if showing
            // throws.
            dictDlg.restoreState(state, "DictSelectDlg");
            dictDlg.setVisible(true);
            selection = dictDlg.getSelection();
            dictDlg.saveState(state, "DictSelectDlg");
        } finally {
            dictDlg.closeData();
        }
        // Only status RET_OK with a selection writes values; every other outcome leaves the row
        // unchanged.
        switch (dictDlg.getReturnStatus()) {
            case DictSelectDlg.RET_OK:
                if (null == selection) {
                    break;
                }
                TableRecord record = selection.getTargetRecord();
                Iterator iter = fieldMap.keySet().iterator();
                while (iter.hasNext()) {
                    String dict = (String) iter.next();
                    String doc = (String) fieldMap.get(dict);
                    // Each dictionary field is read from the chosen record as a string and written
                    // to its mapped column in the clicked row. The table model must implement
                    // IDocTable.
                    TableCell tc = record.getCell(dict);
                    ((IDocTable) table.getModel()).setValue(tc.getValueAsString(), rowIndex, doc);
                }
                return;
        }
    }


    private static final String DELIM = ",";
    private static final String ICON_FILE = "book.gif";
    private static final String ICON_TOOLTIP = "Выбор из справочника";
    private static final String ICON_TITLE = "Cправочник";
    private static final String ARTICLE_DICT = "SignKey";
    private static final String ARTICLE_DICT_SELECTPATH = ARTICLE_DICT;
    /**
     * The name of the dictionary field whose value goes into the column the action was fired on.
     */
    private static final String ARTICLE_DICT_NAME = "PublicKeyRef";

}
