/*
 * Holds one table row as an array of cell values ordered by column position, and finds columns by
 * name through the map of TableColumnType descriptors kept in the shared DocTableInfo. getValue
 * and setValue turn a name into a descriptor, then use its index into the array. setValue first
 * converts any value that is not of the column's object class, using that column's string parser.
 * iterator wraps each cell as a Cell that carries its name, field type and value, so the cell can
 * be bound as an SQL argument.
 */
package com.priretec.courier.doc.table;

import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.doc.IValue;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AbstractTableRow implements ITableRow {

    private DocTableInfo tableInfo;
    /**
     * The array passed to the constructor is stored as is, so changes made through setValue show
     * in any other reference to that same array.
     */
    private Object[] rowValue;
    /**
     * Stays 0 until setRowIndex is called.
     */
    private int rowIndex;

    public AbstractTableRow(DocTableInfo tableInfo, Object[] row) {
        this.tableInfo = tableInfo;
        rowValue = row;
    }

    /**
     * Both size and getColumnCount give the length of the value array, not the column count held
     * in tableInfo.
     */
    public int size() {
        return rowValue.length;
    }

    public int getColumnCount() {
        return rowValue.length;
    }

    public Object getValue(String columnName) throws IndexOutOfBoundsException {
        TableColumnType columnType = getColumnType(columnName);
        // An unknown name throws IndexOutOfBoundsException from getColumn before the array is
        // touched.
        return rowValue[columnType.getIndex()];
    }

    public void setValue(Object value, String columnName) throws IndexOutOfBoundsException {
        TableColumnType columnType = getColumnType(columnName);
        // Conversion comes before storing, so a value that cannot be parsed is stored as null
        // rather than kept in its original form.
        Object newValue = parse(columnType, value);
        rowValue[columnType.getIndex()] = newValue;
    }

    public ITableColumn getColumn(String columnName) throws IndexOutOfBoundsException {
        ITableColumn tc = (ITableColumn) (getColumnsInfo().get(columnName));
        if (tc == null)
            throw new IndexOutOfBoundsException("Illegal column index name <" + columnName + '>');
        return tc;
    }

    public TableColumnType getColumnType(String columnName) throws IndexOutOfBoundsException {
        return (TableColumnType) getColumn(columnName);
    }

    public boolean isEmpty() {
        for (int i = 0; i < rowValue.length; i++) {
            // A cell counts as empty when it is null or its toString is an empty string, so a row
            // {null, ""} is empty but {0} is not.
            if (rowValue[i] != null && !rowValue[i].toString().equals(""))
                return false;
        }
        return true;
    }

    /**
     * ignoreIndexes must have at least as many entries as the row, and a true entry leaves that
     * column out of the check.
     */
    boolean isEmpty(boolean[] ignoreIndexes) {
        for (int i = 0; i < rowValue.length; i++) {
            if (!ignoreIndexes[i] && rowValue[i] != null && !rowValue[i].toString().equals(""))
                return false;
        }
        return true;
    }

    public Iterator iterator() {
        // Cells come in the map's iteration order, which for the Hashtable behind DocTableInfo
        // need not match column index order.
        List list = new ArrayList(getColumnsInfo().keySet().size());
        Iterator i = getColumnsInfo().entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            TableColumnType tc = (TableColumnType) entry.getValue();
            list.add(new Cell((String) entry.getKey(), tc.getType(), rowValue[tc.getIndex()]));
        }
        return list.iterator();
    }

    public Iterator elementNames() {
        List list = new ArrayList(getColumnsInfo().keySet());
        return list.iterator();
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public DocTableInfo getTableInfo() {
        return tableInfo;
    }

    private Map getColumnsInfo() {
        return getTableInfo().getColumnsMap();
    }

    /**
     * A null value, or one already assignable to the column's object class, is passed through
     * unchanged; any other value is rendered with toString and parsed by the column, so the string
     * "12" given to a column whose class is not String is converted from "12".
     */
    private static Object parse(TableColumnType columnType, Object value) {
        Object result;
        if (value != null && !columnType.getObjectClass().isAssignableFrom(value.getClass()))
            try {
                result = columnType.string2Object(value.toString());
            } catch (Exception ex) {
                // A parse failure is logged as a warning, and the cell is set to null instead of
                // the exception being passed to the caller.
                result = null;
                logError(ex);
            }
        else
            result = value;
        return result;
    }

    private static void logError(Exception e) {
        Msg.logStackTrace(e);
        Msg.message(Msg.WARNING, e.toString());
    }

    /**
     * Read-only view of one cell, built by iterator, that binds its value through the field type's
     * where-clause setter.
     */
    static class Cell implements IValue {

        String name;
        Object value;
        DocFieldType type;

        public Cell(String nm, DocFieldType t, Object v) {
            name = nm;
            value = v;
            type = t;
        }

        public String getName() {
            return name;
        }

        public void setSQLArgument(PreparedStatement ps, int i, DBMS db)
                throws Exception {
            type.setWhereSQLArgument(ps, i, value, db);
        }

        public Object getBinValue() {
            return value;
        }
    }
}
