/*
 * Declares a document table addressed by column name and int row index. Cells, rows, columns and
 * ranges are all reached through it, and it can sort rows and resolve subtables against a master
 * table.
 */
package com.priretec.courier.ext.oapi;

import com.priretec.courier.ext.oapi.table.TableTools;
import java.util.Collection;
import java.util.Map;

/**
 * Extension object model: Table, as 029's implementation and its callers use it.
 */
public interface Table {

    String getName();
    Cell cell(String column, int row);
    Cell getCell(String column, int row);
    int getCountRows();
    /**
     * size and getCountRows both return an int row count.
     */
    int size();
    void setCountRows(int countRow);
    TableRow getRow(int row);
    TableRow row(int row);
    TableColumn getColumn(String column);
    TableColumn column(String column);
    Collection<String> getColumns();
    int getCountColumns();
    void removeRow(int index);
    void removeRows(int indexBegin, int indexEnd);
    /**
     * Unlike removeRow and removeRows, addRow declares a checked Exception.
     */
    void addRow(int index) throws Exception;
    void sort(String order);
    /**
     * The comparator map is a raw Map, so its key and value types are not checked.
     */
    void sort(String order, Map mapComparator);
    TableRange getRange();
    /**
     * The getRange overloads select columns by one name, by a collection of names, or all columns,
     * and rows by a single index, a pair of indexes, or all rows.
     */
    TableRange getRange(Collection<String> columns, int rowA, int rowB);
    TableRange getRange(Collection<String> columns, int row);
    TableRange getRange(Collection<String> columns);
    TableRange getRange(String column, int rowA, int rowB);
    TableRange getRange(String column, int row);
    TableRange getRange(String column);
    TableRange getRange(int rowA, int rowB);
    TableRange getRange(int row);
    boolean equals(Table otherTable);
    TableTools getTools();
    String toString();
    /**
     * getSubTable and findMasterTableRow both take the master table explicitly.
     */
    Table getSubTable(Table masterTable, int masterTableRow);
    int findMasterTableRow(Table masterTable, int rowIndex);
}
