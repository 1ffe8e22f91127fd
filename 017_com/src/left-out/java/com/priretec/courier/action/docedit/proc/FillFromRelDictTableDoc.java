/*
 * Fills cells of the selected row in a named document table from a record the user picks in a
 * dictionary selection dialog. init reads from XML the table name, a comma-separated dictionary
 * path and pairs of dictionary field to table column. invoke requires exactly one selected row,
 * splits the path and calls setValueFromDict. setValueFromDict shows the dialog, keeps its layout
 * in the shared state holder and copies the mapped values into the row. Exceptions are reported in
 * an error message box.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JTable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FillFromRelDictTableDoc extends AbstractEditProc {
    private String docTableName = "";
    private String dictName = "";
    /**
     * Keyed by dictionary field name, so a repeated dictField keeps only its last docTableField.
     */
    private Map fillFields;
    private JTable table;
    private IEditActionAccess acc;

    public FillFromRelDictTableDoc() {
        super("Заполнение полей таблицы документа из справочника");
    }

    public void init(Element xnode) {
        super.init(xnode);
        this.fillFields = new HashMap();
        this.docTableName = xnode.getAttribute("docTableName");
        this.dictName = xnode.getAttribute("dictName");
        NodeList nodelist = xnode.getElementsByTagName("fill");
        String[] dictFields = new String[nodelist.getLength()];
        String[] docTableFields = new String[nodelist.getLength()];
        for (int j = 0; j < nodelist.getLength(); j++) {
            Element element1 = (Element) nodelist.item(j);
            this.fillFields.put(
                    element1.getAttribute("dictField"),
                    element1.getAttribute("docTableField"));
            dictFields[j] = element1.getAttribute("dictField");
            docTableFields[j] = element1.getAttribute("docTableField");
        }
    }

    public void invoke(IEditActionAccess iEditActionAccess, DocContent docContent, String fieldName) {
        this.acc = iEditActionAccess;
        IDocTableView tableView = this.acc.getTableView(this.docTableName);
        // Assumes the table view's component is a JTable; otherwise the cast throws before any
        // check.
        table = (JTable) tableView.getComponent();
        if (!checkEnable(table))
            return;

        try {
            // Splits a path such as "A, B" into the trimmed names "A" and "B"; StringTokenizer
            // skips empty tokens between commas.
            StringTokenizer st = new StringTokenizer(dictName, ",");
            ArrayList selecList = new ArrayList();
            while (st.hasMoreTokens())
                selecList.add(st.nextToken().trim());

            // The row index is read before the dialog opens, so values go to the row selected at
            // invocation time.
            setValueFromDict((String[]) selecList.toArray(new String[0]), table.getSelectedRow(), fillFields);
        } catch (Exception ex) {
            MsgBox.showErrorMessage(table,
                    "Ошибка при доступе к справочнику", ex);
        }
    }

    private void setValueFromDict(String[] selectPath, int rowIndex, Map fieldMap) throws Exception{
        SelectPath searchParh = new SelectPath(selectPath);
        DictSelectDlg dictDlg;
        // Any owner that is not a Frame is cast to Dialog for the dialog's parent.
        Window parent = UITools.getComponentOwner(table);
        if (parent instanceof Frame) {
            dictDlg = new DictSelectDlg((Frame) parent, searchParh);
        } else {
            dictDlg = new DictSelectDlg((Dialog) parent, searchParh);
        }

        Selection selection;
        try {
            Properties state = this.acc.getStateHolder();
            dictDlg.restoreState(state, "DictSelectDlg");
            dictDlg.setVisible(true);
            selection = dictDlg.getSelection();
            dictDlg.saveState(state, "DictSelectDlg");
        } finally{
            dictDlg.closeData();
        }

        // Any status other than 1, or a null selection, leaves the row unchanged.
        if (dictDlg.getReturnStatus() != 1) {
            return;
        }
        if (selection == null) {
            return;
        }

        TableRecord record = selection.getTargetRecord();
        // For each mapping, the dictionary cell's string value is written into the row's column
        // named by docTableField.
        for (Iterator iter = fieldMap.keySet().iterator();iter.hasNext();) {
            String dict = (String)iter.next();
            String doc = (String)fieldMap.get(dict);
            TableCell tc = record.getCell(dict);
            ((DocTableModel)table.getModel()).setValue(tc.getValueAsString(), rowIndex, doc);
        }
    }

    /**
     * True only when exactly one row is selected; with zero or several rows, invoke returns
     * without opening the dialog.
     */
    protected boolean checkEnable(JTable table) {
        return table.getSelectedRows() != null && table.getSelectedRows().length == 1;
    }

}
