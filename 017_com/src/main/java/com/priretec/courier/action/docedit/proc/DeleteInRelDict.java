/*
 * Deletes rows of a dictionary table whose key columns match values taken from fields of the
 * document being edited. init reads the table name and pairs of dictionary column and document
 * field from the configuration element. invoke, called after init, builds one match cell per pair
 * that has a non-empty value, counts the matching rows through an extraction, and deletes with the
 * same condition only when at least one row matches. Any error is shown to the user in a dialog
 * and is not rethrown.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.ui.MsgBox;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Удаление записей в справочнике или связанном справочнике 
 * на основании значений полей сохраняемого документа
 */ 
public class DeleteInRelDict extends AbstractEditProc {
    
    private String dataName;            //Наименование таблицы связанного справочника
    private String[] keyDictFields;     //Поля связанного справочника (ключ вида - ключ/заначение/значение/ключ/)
    private String[] rezultFields;        //Поля из документа (ключ вида  - ключ/имя поля в документе/имя поля/ключ/)
    /**
     * Конструктор
     */
    public DeleteInRelDict() {
        super("Удаление записей в связанном справочнике");
    }

    /**
     * Инициализация действия
     * @param xnode элемент дерева языка редактирования документов
     */
    public void init(Element xnode) {
        super.init(xnode);
        dataName = xnode.getAttribute("qref");
        // Each keyfields element gives one pair: its dict attribute names the dictionary column
        // and its doc attribute names the document field, and the two arrays share the index.
        NodeList xlist = xnode.getElementsByTagName("keyfields");
        int n = xlist.getLength();
        // With no keyfields elements both arrays are empty, so invoke builds no cells and deletes
        // nothing.
        keyDictFields = new String[n];
        rezultFields = new String[n];
        for (int i = 0; i < n; i++) {
            Element xfield = (Element) xlist.item(i);
            rezultFields[i] = xfield.getAttribute("doc");
            keyDictFields[i] = xfield.getAttribute("dict");
        }
    }

    /**
     * Действие, вызываемое при вызове обработчика
     * @param acc Доступ к документу
     * @param dc Содержимое документа
     * @param fieldName Поле вызвавшее обработчик
     */
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        //условия отбора собираются заново при каждом вызове
        cells.clear();
        // Declared before the try so the inner finally can close the mutator; it stays null if its
        // constructor fails, and then nothing is closed.
        SQLDataMutator dm = null;
        DictRegistry dr = DictRegistry.getInstance();
        Table dictName = dr.getTableByName(dataName);
        if (dictName == null) {
            JOptionPane.showMessageDialog(acc.getParentComponent(),
                                          "Неизвестный справочник" + dataName,
                                          "Ошибка", JOptionPane.ERROR_MESSAGE);
             return;
        }
        for (int i = 0; i <keyDictFields.length;i++) {
             // A configured column that the table does not have is skipped without any message.
             TableColumn column = dictName.getColumnByName(keyDictFields[i]);
             if (column != null) {
                 String fieldValue = dc.getField(rezultFields[i]).getValue();
                 // A blank document value adds no condition. For example, with keys A="5" and B=""
                 // only A=5 is used.
                 if (!fieldValue.equals("")) {
                     TableCell cell = new TableCell(column,fieldValue);
                     cells.add(cell);
                 }
             }
        }
        // With no cells the method ends here, so deleteRecord is never reached with an empty
        // condition.
        if (cells.size()!=0) {
            try {
                ExtractionFactory ef = new ExtractionFactory();
                // The same condition object is used both to count the matching rows and to delete
                // them.
                ExtractCondition ec = new ExtractCondition(cells,true);
                Extraction ex = null;
                try {
                    ex = ef.extract(dictName,ec);
                    ex.reload();
                    // When no row matches, no connection is opened for the mutator.
                    if (ex.getRowCount() > 0) {
                        try {
                            ColumnList columns = dictName.getEditableColumns();
                            dm = new SQLDataMutator(dictName,
                                                    dictName.openConnection(),
                                                    columns,columns);
                            dm.deleteRecord(ec);
                        }
                        finally {
                            if (dm != null) dm.close();
                        }
                    }
                }
                finally {
                   // The inner finally closes the mutator before this one closes the extraction.
                   if (ex != null) ex.close();
                 
                }
            }
            catch (Exception e) {
                // Failures from the extraction, from opening the connection or from the delete all
                // end here.
                MsgBox.showErrorMessage(acc.getParentComponent(),
                                        "Ошибка при удалении записей из справочника",e);
            }
        }
        
    }
    
    /**
     * A raw list of TableCell objects that invoke passes to ExtractCondition.
     */
    List cells = new ArrayList();
}
