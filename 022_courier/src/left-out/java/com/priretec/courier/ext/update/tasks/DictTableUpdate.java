/*
 * Writes the rows of one table from an OrgDoc into a dictionary table, one record per row, using
 * the dictionary, system-name column and field mapping set up by the DictUpdate constructor. The
 * constructor adds the document table name and the key columns that, together with the system-name
 * column, pick out a row's record. updateDict opens one connection and one SQLDataMutator for all
 * rows. For each row it tries an update matched on those key cells and inserts when no record
 * matches, then closes the mutator before the connection.
 */
package com.priretec.courier.ext.update.tasks;

import com.priretec.dictionary.extract.ERecordNotFound;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.util.DBMS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class DictTableUpdate extends DictUpdate {
    private String docTableName;
    private List<TableColumn> keyColumns = new ArrayList<TableColumn>();

    /**
     * Key columns come from the keyField children, each named by its name attribute, in document
     * order. A name the dictionary table lacks aborts construction with an exception, so each
     * entry in keyColumns is a real column. With no keyField elements the match uses the system
     * name alone.
     */
    @SuppressWarnings("unchecked")
    public DictTableUpdate(Element xnode) throws Exception {
        super(xnode);
        docTableName = xnode.getAttribute("doc");
        NodeList xlist = xnode.getElementsByTagName("keyField");
        int n = xlist.getLength();
        for (int i = 0; i < n; i++) {
            Element node = (Element)xlist.item(i);
            String columnName = node.getAttribute("name");
            TableColumn column = table.getColumnByName(columnName);
            if (column == null)
                throw new Exception("Поле "+columnName+
                                    " отсутствует в справочнике "+table);
            keyColumns.add(column);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void updateDict(String systemName, OrgDoc doc) throws Exception {
        List<Map<String, String>> docTableRows = doc.getTableValue(docTableName);
        // An empty table writes nothing and opens no connection. A table without rows is stored as
        // a plain field, so the document has no table of that name and the list is null.
        if (docTableRows == null || docTableRows.isEmpty())
            return;

        // The system-name cell holds the systemName argument itself, and docField plays no part
        // here. The same cell object goes into every row's record and condition.
        TableCell systemNameCell = new TableCell(systemNameColumn, systemName);

        DBMS db = table.openConnection();
        try {
            ColumnList columns = table.getColumns();
            SQLDataMutator mutator = new SQLDataMutator(table, db,
                                                        columns, columns);
            try {
                for (Map<String, String> docRow : docTableRows) {
                    TableRecord record = new TableRecord();
                    record.addCell(systemNameCell);

                    // Condition cells are the system name followed by one cell per key column.
                    // With keys [A, B] the list has three cells, which is why it is sized as
                    // keyColumns.size() + 1.
                    List<TableCell> whereCells = new ArrayList<TableCell>(keyColumns.size() + 1);
                    whereCells.add(systemNameCell);
                    Iterator<TableColumn> i = keyColumns.iterator();
                    while (i.hasNext()) {
                        TableColumn column = i.next();
                        String fieldName = column.getColumnName();
                        // The key value is read from the row under the mapped document field, or
                        // the column name when unmapped. A row without that field gives a null cell
                        // in the condition.
                        if (fieldMapping.containsKey(fieldName))
                            fieldName = fieldMapping.get(fieldName);
                        TableCell cell = new TableCell(column, docRow.get(fieldName));
                        whereCells.add(cell);
                    }
                    ExtractCondition whereCond = new ExtractCondition(whereCells);

                    // Every column except the system-name one, key columns included, is filled
                    // from the row. A column with no matching field is written as a null cell
                    // rather than left out.
                    for (TableColumn column : columns) {
                        if (column.equals(systemNameColumn))
                            continue;
                        String fieldName = column.getColumnName();
                        if (fieldMapping.containsKey(fieldName))
                            fieldName = fieldMapping.get(fieldName);
                        record.addCell(new TableCell(column, docRow.get(fieldName)));
                    }

                    record.generateIdentifiers();

                    // A row that matches no record (ERecordNotFound) is inserted with the same
                    // cells. Any other exception ends the loop, and the rows after it are not
                    // written.
                    try {
                        mutator.updateRecord(record, whereCond);
                    } catch (ERecordNotFound ex) {
                        mutator.insertRecord(record);
                    }
                }
            } finally {
                // The mutator is closed before the outer finally releases the connection it was
                // built on.
                mutator.close();
            }
        } finally {
            table.closeConnection(db);
        }
    }
}
