/*
 * Table row over an Object array and its table info, with a text form of one cell.
 */
package com.priretec.courier.doc.table;

public class TableRow extends AbstractTableRow {

    public TableRow(DocTableInfo tableInfo, Object[] row) {
        super(tableInfo, row);
    }

    public String getStringValue(String columnName){
        Object value = getValue(columnName);
        TableColumnType tct = getColumnType(columnName);
        // A null cell gives null; any other value is turned into text by its column's type.
        if(value == null) return null;
        return tct.object2String(value);
    }
}
