/*
 * Column descriptor that is also a DocFieldType: it pairs a DocFieldInfo with the column's slot in
 * row arrays. Its parsing, formatting and SQL methods all forward to the field's own type. When
 * the field declares no type, getType falls back to a FieldTypeChar, so that column then behaves
 * as a character field.
 */
package com.priretec.courier.doc.table;

import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.doc.ftype.FieldTypeChar;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TableColumnType extends DocFieldType implements ITableColumn {

    /**
     * Position of this column's value in each row array, fixed at construction.
     */
    private int columnIndex;
    private DocFieldInfo columnInfo;

    public TableColumnType(DocFieldInfo inf, int index) {
        columnIndex = index;
        columnInfo = inf;
    }

    public DocFieldInfo getColumnInfo() {
        return columnInfo;
    }

    public int getIndex() {
        return columnIndex;
    }

    public DocFieldType getType() {
        DocFieldType columnType = getColumnInfo().getType();
        // A new FieldTypeChar is created on every call while the field has no type, so the
        // fallback is never cached.
        if (columnType == null)
            columnType = new FieldTypeChar();
        return columnType;
    }

    public String getName() {
        return getColumnInfo().getName();
    }

    public String getDesc() {
        return getColumnInfo().getDesc();
    }

    public Object string2Object(String value) throws Exception {
        return getType().string2Object(value);
    }

    public String object2String(Object value) {
        return getType().object2String(value);
    }

    /**
     * AbstractTableRow.parse uses this class to decide whether a value must be converted before it
     * is stored.
     */
    public Class getObjectClass() {
        return getType().getObjectClass();
    }

    public String getTypeName() {
        return getType().getTypeName();
    }

    public void print() {
        System.out.println(new StringBuffer("Column: ").append(getName()).append(' ').append(getTypeName()).append(" <").append(getDesc()).append('>').toString());
    }

    /**
     * Gives name and index, for example "amount:2" for a column named amount in slot 2.
     */
    public String toString() {
        return new StringBuffer(getName()).append(':').append(getIndex()).toString();
    }

    public Object getSQLArgumentFrom(ResultSet rs, int index, DBMS db)
            throws Exception {
        return getType().getSQLArgumentFrom(rs, index, db);
    }

    public void setWhereSQLArgument(PreparedStatement ps, int index, Object value, DBMS db)
            throws Exception {
        // Cell.setSQLArgument reaches the field type's binding through this method.
        getType().setWhereSQLArgument(ps, index, value, db);
    }

    public Object transferObjectValueToSQLType(Object value) {
        return getType().transferObjectValueToSQLType(value);
    }

    public int getSQLType() {
        return getType().getSQLType();
    }
}
