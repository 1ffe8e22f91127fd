/*
 * Writes one record into a dictionary table from the edited document, replacing any rows that
 * match a key built from the same document. init reads the table name, the usecase flag, keyfields
 * entries (a dictionary column plus either a document field or a fixed text) and fields entries
 * that map each dictionary column to a document field or a fixed text. invoke, called after init,
 * builds the key cells, opens an extraction with them and fills a TableRecord over the table's
 * editable columns. It then either adds the record, or deletes the matching rows and adds it. Any
 * failure is printed and shown in a dialog.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Обработчик, заполнения связанного справочника
 * значениями из соответствующих полей текущего документа.
 */
public class DictFromRelDocNls extends AbstractEditProc {

    /**
     * Passed to ExtractCondition as its second argument. It is true only when usecase is the exact
     * string "true".
     */
    private boolean exactSearch = false;
    private String dataName; //Наименование таблицы связанного справочника
    private String[] keyDictFields; //Поля связанного справочника (ключ(справочник)/значение/значение/значение)
    /**
     * Fixed text used as the key value where a keyfields entry has no doc field. It is parallel by
     * index to keyDictFields and keyDocFields.
     */
    private String[] keyTextFields;
    private String[] keyDocFields; //Поля из документа (ключ/поле в документе/поле/поле/)
    private HashMap fields; //Таблица соответствий полей (SYSTEMNAME)/исходное поле относящегося к справочнику
    private HashMap textfields; //Таблица соответствий текстовых полей (SYSTEMNAME)/содержимое поля

    /**
     * Конструктор
     */
    public DictFromRelDocNls() {
        super(
            "Дополнение справочника 'Счета плательщиков' данными из полей документа");
        exactSearch = false;
    }

    public void init(Element xnode) {
        super.init(xnode);
        System.err.println("INIT");
        // Under DOM, getAttribute returns an empty string for an absent attribute, so a missing
        // usecase leaves the flag false.
        exactSearch = (xnode.getAttribute("usecase").equals("true"));
        dataName = xnode.getAttribute("qref");
        NodeList nodelist = xnode.getElementsByTagName("keyfields");
        int i = nodelist.getLength();
        keyDictFields = new String[i];
        keyDocFields = new String[i];
        keyTextFields = new String[i];
        for (int j = 0; j < i; j++) {
            Element element = (Element) nodelist.item(j);
            keyDictFields[j] = element.getAttribute("dict");
            String valueDoc = element.getAttribute("doc");
            String valueText = element.getAttribute("text");

            // An absent doc attribute ends up as "" here, and invoke then takes the key value from
            // keyTextFields at the same index.
            if (valueDoc != null)
                keyDocFields[j] = valueDoc;
            else
                keyDocFields[j] = "";

            if (valueText != null)
                keyTextFields[j] = valueText;
            else
                keyTextFields[j] = "";
        }

        NodeList xlist = xnode.getElementsByTagName("fields");
        int n = xlist.getLength();
        fields = new HashMap();
        textfields = new HashMap();
        // Each fields element puts the same upper-cased dict name into both maps. The map it uses
        // gets the value and the other gets "", and invoke falls back to textfields only when
        // fields holds "". A later element with the same dict name replaces an earlier one.
        for (int j = 0; j < n; j++) {
            Element xfield = (Element) xlist.item(j);

            String doc = xfield.getAttribute("doc");

            if ((doc.equals("")) || (doc == null)) { //указано текстовое поле
                fields.put(xfield.getAttribute("dict").toUpperCase(), "");
                textfields.put(xfield.getAttribute("dict").toUpperCase(),
                               xfield.getAttribute("text"));
            } else {
                fields.put(xfield.getAttribute("dict").toUpperCase(),
                           xfield.getAttribute("doc"));
                textfields.put(xfield.getAttribute("dict").toUpperCase(), "");
            }
        }

    }

    /**
     * Определяет действие, вызываемое при вызове обработчика
     * @param acc Доступ к документу
     * @param dc Содержимое документа
     * @param fieldName Поле вызвавшее обработчик
     */
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        // A new list on each call, so keys from an earlier call never carry over.
        List cells = new ArrayList();

        //Получаем имя связанного справочника
        DictRegistry dr = DictRegistry.getInstance();
        Table dictName = dr.getTableByName(dataName);

        if (dictName == null) {
            JOptionPane.showMessageDialog(acc.getParentComponent(),
                                          "Неизвестный справочник" + dataName,
                                          "Ошибка", JOptionPane.ERROR_MESSAGE);
            return;
        }

        //Получаем ключ для выборки из доступных документу полей значений ключей по которым идет выборка
        for (int i = 0; i < keyDictFields.length; ++i) {
            // Key columns unknown to the table are skipped without any message.
            TableColumn column = dictName.getColumnByName(keyDictFields[i]);
            if (column != null) {
                String fieldValue = "";
                if (!keyDocFields[i].equals("")) //искать по полю документа
                    fieldValue = (dc.getField(keyDocFields[i])).getValue();
                else //искать по текстовому полю
                    fieldValue = keyTextFields[i];

                if (!fieldValue.equals("")) {
                    TableCell cell = new TableCell(column, fieldValue);
                    cells.add(cell);
                }
            }
        }

        // With no key at all nothing is written, so the add-or-replace step below always has a
        // condition to delete by.
        if (cells.isEmpty())
            return;

        ExtractionFactory ef = new ExtractionFactory();
        ExtractCondition ec = new ExtractCondition(cells, exactSearch); //в cells набор ключей которые были сконструированы выше
        Extraction ex = null;
        SQLDataMutator dm = null;
        try {
            try {
                // The extraction is loaded before the record is built, but its row count is only
                // read at the end to choose between adding and replacing.
                ex = ef.extract(dictName, ec);
                ex.reload();
                ColumnList columns = dictName.getEditableColumns();
                dm = new SQLDataMutator(dictName, dictName.openConnection(),
                                        columns, columns);
                // The record covers only those editable columns that have an entry in fields.
                // Columns without one are left out of it.
                TableRecord record = new TableRecord(columns);
                Iterator iterator = columns.iterator();
                while (iterator.hasNext()) {
                    TableColumn tc = (TableColumn) iterator.next();
                    //заполняем TableRecord
                    //берем имя поля документа с помощью соответствия (SYSTEMNAME),(имя поля)
                    String name = (String) fields.get(tc.getColumnName().
                                                      toUpperCase());
                    if (name == null)
                        continue;
                    //берем значение поля из GUI по имени поля документа
                    String value;
                    if (name.equals("")) { //значение берем из поля text
                        name = (String) textfields.get(tc.getColumnName().
                                toUpperCase());
                        // A mapped column whose text is empty, or whose document value is null or
                        // empty, stops the whole call without writing: neither the delete nor the
                        // add runs, and the finally blocks still close both objects.
                        if (name.equals(""))
                            return;
                        value = name;
                    } else {
                        value = dc.getField(name).getValue();
                    }
                    if (value == null || value.length() == 0)
                        return;
                    TableCell cell = new TableCell(tc, value);
                    record.addCell(cell);
                }
                // When rows match, every row meeting ec is deleted before the one record is added.
                // For example, three matching rows become one.
                if (ex.getRowCount() == 0)
                    dm.addRow(record);
                else {
                    //удаление
                    dm.deleteRecord(ec); //условие "ГДЕ"
                    dm.addRow(record); //добавить запись

                }
            } finally {
                // The nested finally still closes the mutator when closing the extraction throws.
                try {
                    if (ex != null)
                        ex.close();
                } finally {
                    if (dm != null)
                        dm.close();
                }
            }
        } catch (Exception e) {
            // ECheckFailed is created only to carry the cause into the printed trace and is never
            // thrown.
            new ECheckFailed(e.getMessage()).initCause(e).printStackTrace();
            JOptionPane.showMessageDialog(acc.getParentComponent(),
                                          "Ошибка записи в справочник " + dataName + ": " + e.getMessage(),
                                          "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
    }

}
