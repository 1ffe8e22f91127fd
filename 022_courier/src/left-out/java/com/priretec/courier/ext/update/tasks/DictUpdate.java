/*
 * Copies a document's scalar fields into one record of a dictionary table, keyed by a system name.
 * The constructor reads the dictionary name, an optional document field holding the system name,
 * the system-name column and a map from dictionary column to document field, then resolves the
 * table and that column. updateDict matches the record on the system-name cell alone, updating it
 * or inserting it when absent. DictTableUpdate reuses the same setup for table rows.
 */
package com.priretec.courier.ext.update.tasks;

import com.priretec.dictionary.extract.ERecordNotFound;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.util.DBMS;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("unchecked")
class DictUpdate {
    protected String dictName;
    protected String docField;
    protected String systemNameField;
    protected Map<String, String> fieldMapping = new HashMap<String, String>();
    protected Table table;
    protected TableColumn systemNameColumn;

    /**
     * Each field child maps its dict attribute to its doc attribute, and a later element with the
     * same dict name replaces the earlier one. The system-name column must exist in the table or
     * construction fails.
     */
    public DictUpdate(Element xnode) throws Exception {
        dictName = xnode.getAttribute("name");
        docField = xnode.getAttribute("docField");
        systemNameField = xnode.getAttribute("systemNameField");
        NodeList xlist = xnode.getElementsByTagName("field");
        int n = xlist.getLength();
        for (int i = 0; i < n; i++) {
            Element node = (Element)xlist.item(i);
            fieldMapping.put(node.getAttribute("dict"),
                             node.getAttribute("doc"));
        }
        table = DictRegistry.getInstance().getTableByName(dictName);
        systemNameColumn = table.getColumnByName(systemNameField);
        if (systemNameColumn == null)
            throw new Exception("Поле "+systemNameField+
                                " отсутствует в справочнике "+table);
    }

    public void updateDict(String systemName, OrgDoc doc) throws Exception {
        String value = null;
        // DOM returns an empty string for a missing attribute, so with no docField attribute the
        // systemName argument is used. Otherwise the system name is whatever getFieldValue returns
        // for that document field.
        if (docField == null || docField.length() == 0)
            value = systemName;
        else
            value = doc.getFieldValue(docField);
        TableCell systemNameCell = new TableCell(systemNameColumn, value);

        DBMS db = table.openConnection();
        try {
            ColumnList columns = table.getColumns();
            SQLDataMutator mutator = new SQLDataMutator(table, db,
                                                        columns, columns);
            try {
                ExtractCondition whereCond = new ExtractCondition(systemNameCell);

                TableRecord record = new TableRecord();
                record.addCell(systemNameCell);

                for (TableColumn column : columns) {
                    if (column.equals(systemNameColumn))
                        continue;
                    String fieldName = column.getColumnName();
                    if (fieldMapping.containsKey(fieldName))
                        fieldName = fieldMapping.get(fieldName);
                    // The mapped name goes to OrgDoc.getFieldValue, which applies the document's
                    // own field mapping on top, so a column reaches its value through both maps.
                    value = doc.getFieldValue(fieldName);
                    record.addCell(new TableCell(column, value));
                }

                record.generateIdentifiers();

                try {
                    mutator.updateRecord(record, whereCond);
                } catch (ERecordNotFound ex) {
                    mutator.insertRecord(record);
                }
            } finally {
                mutator.close();
            }
        } finally {
            table.closeConnection(db);
        }
    }
}
