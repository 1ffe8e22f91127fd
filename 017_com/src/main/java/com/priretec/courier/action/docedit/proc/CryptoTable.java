/*
 * A helper for an editable document table that adds a dictionary-lookup button. The constructor
 * decides which columns the helper treats as editable. setCryptoKeyName opens the CryptoKey
 * dictionary through setValueFromDict and copies the chosen record's Name and PublicKeyRef into
 * the active row's CryptoKeyName and CryptoKey cells.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.doc.table.IDocTable;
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

import ru.priretec.courier.deploy.rse.doc.action.docedit.fill.DocTableActionHelper;

public class CryptoTable extends DocTableActionHelper {

    private static final String DELIM = ",";

    private static final String ICON_FILE = "book.gif";
    private static final String ICON_TOOLTIP = "Выбор из справочника";
    private static final String ICON_TITLE = "Справочник";
    private static final String ARTICLE_DICT_SELECTPATH = "CryptoKey";

    /**
     * Collects the identifiers of columns whose model reports row 0 as not editable, and passes
     * that list to setEditableColumnList. Only row 0 is asked, so a model whose editability
     * changes from row to row is judged by its first row alone.
     */
    public CryptoTable(JTable table) {
        super(
                table,
                ICON_TITLE,
                ICON_TOOLTIP,
                "com/priretec/courier/image/",
                ICON_FILE);

        //Определяем набор редактируемых столбцов
        TableColumnModel tcm = table.getColumnModel();
        TableModel tm = table.getModel();
        int columnCount = tcm.getColumnCount();
        List enableColumnList = new ArrayList();
        for (int i = 0; i < columnCount; i++) {
            //Если ячейка не редактируема - добавляем в список
            if (!tm.isCellEditable(0, tcm.getColumn(i).getModelIndex())) {
                TableColumn tc = tcm.getColumn(i);
                enableColumnList.add(tc.getIdentifier().toString());
            }
        }
        setEditableColumnList(enableColumnList);

    }

    protected void executeAction(ActionEvent evt){
        super.executeAction(evt);
    }

    /**
     * Заполнение Таблицы из справочника
     * @param rowIndex int индекс активной строки
     * @param columnName String имя активной колонки
     */
    public void setCryptoKeyName(int rowIndex, String columnName) {
        // Keys are dictionary field names and values are table column names; each selected record
        // copies Name to CryptoKeyName and PublicKeyRef to CryptoKey.
        Map fieldMap = new HashMap();

       //Соответствие полей Спраочника - полям Талицы
       fieldMap.put("Name", "CryptoKeyName");
       fieldMap.put("PublicKeyRef", "CryptoKey");

       try {
         // The path string is split on DELIM and each part is trimmed. "CryptoKey" has no comma,
         // so the path becomes the one-element array {"CryptoKey"}.
         StringTokenizer st = new StringTokenizer(ARTICLE_DICT_SELECTPATH, DELIM);
         ArrayList selecList = new ArrayList();
         while (st.hasMoreTokens()) {
           selecList.add(st.nextToken().trim());
             }
           setValueFromDict((String[]) selecList.toArray(new String[] {}), rowIndex, fieldMap);
           }

       catch (Exception ex) {
       // Any failure, whether opening the dialog or writing a cell, is shown as an error against
       // the table.
       MsgBox.showErrorMessage(
               table,
               "Ошибка при доступе к справочнику",
               ex);
       }

    }

    /**
     * Переносит данные в табличный компонент
     * @param selectPath String[]
     * @param rowIndex int
     * @param fieldMap Map
     * @throws Exception
     */
    private void setValueFromDict(String[] selectPath, int rowIndex,
                                  Map fieldMap) throws Exception {
        SelectPath searchParh = new SelectPath(selectPath);
        // The dialog's owner is the window holding the table. It is used as a Frame if it is one,
        // and cast to Dialog otherwise.
        Window parent = UITools.getComponentOwner(table);
        DictSelectDlg dictDlg;
        if (parent instanceof Frame) {
            dictDlg = new DictSelectDlg( (Frame) parent, searchParh);
        }
        else {
            dictDlg = new DictSelectDlg( (Dialog) parent, searchParh);
        }
        Selection selection;
        try {
            // The dialog's saved state is restored under the key "DictSelectDlg" before it is
            // shown, and saved again under that key afterwards. closeData in finally runs even if
            // showing the dialog throws.
            dictDlg.restoreState( state, "DictSelectDlg");
            dictDlg.setVisible(true);
            selection = dictDlg.getSelection();
            dictDlg.saveState( state, "DictSelectDlg");
        }
        finally {
            dictDlg.closeData();
        }
        // Cells are written only when the user confirmed with OK and a record was selected. On
        // cancel the row stays unchanged. Each mapped value is written as a string into row
        // rowIndex by column name, through the model cast to IDocTable.
        if (dictDlg.getReturnStatus() == DictSelectDlg.RET_OK &&
            selection != null) {
            TableRecord record = selection.getTargetRecord();
            Iterator iter = fieldMap.keySet().iterator();
            while (iter.hasNext()) {
                String dict = (String) iter.next();
                String doc = (String) fieldMap.get(dict);
                TableCell tc = record.getCell(dict);
                ( (IDocTable) table.getModel()).setValue(tc.getValueAsString(),
                        rowIndex, doc);

            }
        }
    }
}
