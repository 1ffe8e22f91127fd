/*
 * Holds a named list of fields for a document type, together with its database id. Equality and
 * the hash code use only the name and the field list, so two sets with different ids or document
 * types can still be equal. contains reports whether two sets share at least one field.
 */
package com.priretec.courier.doc;

import java.util.ArrayList;
import java.util.Iterator;

public class FieldSet {

    public static final String DEFAULT_NAME = "default";

    private int ID;
    private int docTypeID;
    private String name;
    private ArrayList fields = new ArrayList();

    public FieldSet() {}

    public FieldSet(String _name) {
        this();
        name = _name;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
    public int getDocTypeID() {
        return docTypeID;
    }

    public void setDocTypeID(int docTypeID) {
        this.docTypeID = docTypeID;
    }

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        name = _name;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this set, its equality and its
     * hash code.
     */
    public ArrayList getFields() {
        return fields;
    }

    /**
     * fields must not be set to null: equals and contains call methods on it directly, while
     * hashCode alone maps null to 0.
     */
    public void setFields(ArrayList v) {
        fields = v;
    }

    public String toString() {
        return name;
    }

    /**
     * Equal when both names are null or equal and both lists hold equal elements in the same
     * order; ID and docTypeID are ignored.
     */
    public boolean equals(Object o) {
        if (!(o instanceof FieldSet))
            return false;
        FieldSet fs = (FieldSet)o;
        if (fs.name != null) {
            if (!fs.name.equals(name))
                return false;
        } else
            if (name != null)
                return false;
        if (!fs.fields.equals(fields))
            return false;
        return true;
    }

    /**
     * Combines the same two values that equals compares, so equal sets hash alike; for example, a
     * null name with an empty list gives 31*0+1 = 1.
     */
    public int hashCode() {
        int h = (name == null) ? 0 : name.hashCode();
        return 31 * h + ((fields == null) ? 0 : fields.hashCode());
    }

    /**
     * Returns true if at least one field of the given set is in this set.
     */
    public boolean contains(FieldSet fs) {
        // An empty fs gives false; the cost is the product of the two list sizes.
        for (Iterator it = fs.fields.iterator(); it.hasNext();)
            if (fields.contains(it.next()))
                return true;
        return false;
    }
}
