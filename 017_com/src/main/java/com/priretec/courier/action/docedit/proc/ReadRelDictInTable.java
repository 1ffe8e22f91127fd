/*
 * Copies records of a dictionary table into rows of a document table, selecting records whose key
 * columns match values taken from document fields. init reads the document table, the dictionary
 * name, the clear and exactSearch flags and two groups of child elements. field elements map
 * dictionary columns to table columns, optionally marked boolean, and keyfield elements map
 * dictionary key columns to document fields. invoke builds key cells from the document, extracts
 * the matching records and writes one table row per record, closing the extraction afterwards.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReadRelDictInTable extends AbstractEditProc {

    public ReadRelDictInTable() {
        super("\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0441\u0447\u0435\u0442\u043e\u0432");
    }

    public void init(Element xnode) {
        super.init(xnode);
        tablename = xnode.getAttribute("table");
        dataName = xnode.getAttribute("dict");
        // A missing clear or exactSearch attribute reads as an empty string and therefore as
        // false.
        clear = xnode.getAttribute("clear").equals("true");
        exactSearch = xnode.getAttribute("exactSearch").equals("true");
        // getElementsByTagName matches descendants at any depth in document order; the three
        // arrays filled below are parallel, so index j describes one column mapping.
        NodeList nodelist = xnode.getElementsByTagName("field");
        int i = nodelist.getLength();
        dictFields = new String[i];
        docFields = new String[i];
        type = new boolean[i];
        for (int j = 0; j < i; j++) {
            Element element1 = (Element) nodelist.item(j);
            dictFields[j] = element1.getAttribute("dict");
            docFields[j] = element1.getAttribute("doc");
            type[j] = element1.getAttribute("type").equals("boolean") ? true : false;
        }
        nodelist = xnode.getElementsByTagName("keyfield");
        i = nodelist.getLength();
        keyDictFields = new String[i];
        keyDocFields = new String[i];
        for (int j = 0; j < i; j++) {
            Element element1 = (Element) nodelist.item(j);
            keyDictFields[j] = element1.getAttribute("dict");
            keyDocFields[j] = element1.getAttribute("doc");
        }
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        List cells = new ArrayList();
        IDocTable it = dc.getTable(tablename);
        // Rows go from the last index down so each removal leaves lower indices valid. Clearing
        // precedes the dictionary check, so an unknown dictionary still leaves the table empty.
        if (clear)
            for (int i = it.getRowCount() - 1; i >= 0; i--)
                it.removeRow(i);
        DictRegistry dr = DictRegistry.getInstance();
        Table dictName = dr.getTableByName(dataName);
        ExtractionFactory ef = new ExtractionFactory();
        ExtractCondition ec = new ExtractCondition(cells, exactSearch);
        Extraction ex = null;

        // An unknown dictionary is only printed as a stack trace; the user sees no message and no
        // rows are added.
        if (dictName == null) {
            ECheckFailed checkFail = new ECheckFailed("\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 \u0441\u043f\u0440\u0430\u0432\u043e\u0447\u043d\u0438\u043a:" + dataName);
            checkFail.printStackTrace();
            return;
        }

        for (int i = 0; i < keyDictFields.length; i++) {
            TableColumn column = dictName.getColumnByName(keyDictFields[i]);
            // A key whose dictionary column is missing or whose document field name is empty is
            // skipped and does not restrict the search; with no usable keys the cell list stays
            // empty.
            if (column != null && !keyDocFields[i].equals("")) {
                docField = dc.getField(keyDocFields[i]).getValue();
                TableCell cell = new TableCell(column, docField);
                cells.add(cell);
            }
        }

        try {
            try {
                //выборка из справочника
                ex = ef.extract(dictName, ec);
                ex.reload();
                if (ex.getRowCount() > 0) {
                    for (int i = 0; i < ex.getRowCount(); i++) {
                        TableRecord tr = ex.getRowAt(i); //взяли строку
                        // Extraction record i is written to table row i.
                        it.addRowsTo(i); //добавили новую строку с индексом
                        //перенос полей справочника в поля таблицы документа
                        for (int j = 0; j < dictFields.length; j++) {
                            // A dictionary column absent from the record leaves that table cell as
                            // the new row created it.
                            TableCell tc = tr.getCell(dictFields[j]);
                            //ячейка найдена в записи справочника
                            if (tc != null) {
                                //запись логическая
                                if (type[j]) {
                                    //значение "1" означает истину
                                    if (tc.getValue().equals("1"))
                                        it.setValue("true", i, docFields[j]);
                                    else {
                                        // In a boolean column only "1" gives true; "0", an empty
                                        // value or any other text gives false.
                                        it.setValue("false", i, docFields[j]);
                                    }
                                }
                                else {
                                    //запись не логическая
                                    //кладем в документ значение поля строки
                                    it.setValue(tc.getValue(), i, docFields[j]);
                                }
                            }
                        }
                    }
                }
            }
            finally {
                // The extraction is closed even when reading its rows fails.
                if (ex != null) {
                    ex.close();
                }
            }
        }
        catch (Exception e) {
            // Any failure, including one from extract or reload, is wrapped with its cause and
            // printed; rows added before it stay in the table.
            ECheckFailed checkFail = new ECheckFailed(e.getMessage());
            checkFail.initCause(e);
            checkFail.printStackTrace();
        }
    }

    private String tablename = "";
    private String dataName = "";
    /**
     * Holds the value of the most recent key field read by invoke and persists between calls.
     */
    private String docField;
    private String keyDictFields[];
    private String keyDocFields[];
    private String dictFields[];
    private String docFields[];
    private boolean type[];
    private boolean clear;
    private boolean exactSearch;


}
