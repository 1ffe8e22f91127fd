/*
 * Holds one named document field whose value is either a single string or a table. A table is a
 * Hashtable from column name to a Vector of cell values, and a field type parses the text and
 * binds SQL arguments. Table cells are written and read through colon-separated keys, with rows
 * padded by empty strings so any row index can be set. Fields are serialized as part of a
 * document's field set, but the type is transient and is not restored.
 */
package com.priretec.courier.doc;

import com.priretec.courier.doc.ftype.FieldTypeChar;
import com.priretec.util.DBMS;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class DocField implements Serializable, IValue {

    /**
     * Stored field blobs are read back by deserialization, so changing this id makes existing
     * stored streams unreadable.
     */
    static final long serialVersionUID = -281222017226195232L;

    protected String name;
    protected Object value;
    /**
     * The type is null after deserialization and after the copy constructor, and getTypedValue and
     * setSQLArgument need it set.
     */
    protected transient DocFieldType type;

    public DocField() {
    }

    public DocField(DocFieldInfo fi) {
        name = fi.getName();
        value = "";
        type = fi.getType();
    }

    public DocField(String name) {
        this.name = name;
        this.value = "";
        this.type = new FieldTypeChar();
    }

    public DocField(String name, Object value) {
        this.name = name;
        this.value = value;
        this.type = new FieldTypeChar();
    }

    public DocField(String name, Object value, DocFieldType type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public boolean isMonoField() {
        return value instanceof String;
    }

    public DocFieldType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        // A null value reads as an empty string; a table value gives the Hashtable's toString.
        return value != null ? value.toString() : "";
    }

    public Object getTypedValue() throws Exception {
        return type.string2Object(getValue());
    }

    public Object getBinValue() {
        return value;
    }

    public void setSQLArgument(PreparedStatement ps, int i, DBMS db) throws Exception {
        type.setWhereSQLArgument(ps, i, this.value, db);
    }

    /**
     * The key has the form column:row; "Amount:2" returns the cell at index 2 of the Amount
     * column. Exceptions are swallowed, so a non-table value, missing column, malformed row part
     * or a row past the end all give null.
     */
    public String getValue(String name) {
        if (!(this.value instanceof Hashtable))
            return null;

        StringTokenizer st = new StringTokenizer(name, ":");
        try {
            String colName = st.nextToken();
            int num = Integer.parseInt(st.nextToken());

            Object field = ((Hashtable) value).get(colName);
            if (field == null)
                return null;

            return ((Vector) field).elementAt(num).toString();
        } catch (Exception nsee) {
        }

        return null;
    }

    public Object getObjectValue() {
        return value;
    }

    public Object getObjectValue(Object key) {
        return getValue(key.toString());
    }

    public void setValue(String v) {
        value = v;
    }

    /**
     * The name argument is not used, and v carries column:row:value. For "Amount:3:150" on an
     * empty Amount column, rows 0 to 2 become empty strings and 150 goes to row 3. A non-table
     * value is replaced by an empty table first, even if v then fails to parse and is ignored.
     * Text after a further colon in the value is dropped.
     */
    public void setValue(String name, String v) {
        if (value == null || !(value instanceof Hashtable))
            value = new Hashtable();

        StringTokenizer st = new StringTokenizer(v, ":");
        try {
            String colName = st.nextToken();
            int num = Integer.parseInt(st.nextToken());
            String val = st.nextToken();

            Object field = ((Hashtable) value).get(colName);
            if (field == null) {
                field = new Vector();
                ((Hashtable) value).put(colName, field);
            }
            addRecord((Vector) field, num, val);

        } catch (Exception nsee) {
        }
    }

    public void setObjectValue(Object v) {
        value = v;
    }

    public boolean isPersistent() {
        return true;
    }

    public boolean mayBeSerialized() {
        // Fields with a null value are left out of the serialized set.
        return isPersistent() && this.value != null;
    }

    /**
     * Copies the name and the value reference only; the type is left null.
     */
    public DocField(DocField f) {
        this.name = f.getName();
        this.value = f.getObjectValue();
    }

    public void assign(DocField f) {
        copyField(f);
    }

    /**
     * An index inside the column overwrites that cell. Otherwise the gap is filled with empty
     * strings: size 1 and index 3 adds two blanks, then the value at index 3.
     */
    private void addRecord(Vector v, int index, Object value) {
        int n = v.size();
        if (index < n)
            v.set(index, value);
        else {
            for (; n < index; n++)
                v.add("");

            v.add(value);
        }
    }

    /**
     * Table values are copied one level deep: the Hashtable and each column Vector are cloned, so
     * editing one field's rows leaves the source alone, while the cell objects stay shared. Other
     * values are shared by reference, and the name and type are not changed.
     */
    private void copyField(DocField f) {
        Object valueFrom = f.getObjectValue();
        if (valueFrom == null) {
            setObjectValue(null);
        } else {
            if (valueFrom instanceof Hashtable) {
                Hashtable hashFrom = (Hashtable) valueFrom;
                Hashtable hashThis = (Hashtable) hashFrom.clone();

                for (Enumeration e = hashFrom.keys(); e.hasMoreElements();) {
                    String key = (String) e.nextElement();
                    Vector column = (Vector) hashFrom.get(key);

                    Vector newColumn = column != null ? (Vector) column.clone() : null;
                    hashThis.put(key, newColumn);
                }
                setObjectValue(hashThis);
            } else {
                setObjectValue(valueFrom);
            }
        }
    }
}
