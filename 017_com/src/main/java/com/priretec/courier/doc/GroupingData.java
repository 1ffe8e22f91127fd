/*
 * One value to group documents by, together with the count of documents for it. getCondition turns
 * it into a field filter, while equality and ordering go by the value's display text.
 */
package com.priretec.courier.doc;

import com.priretec.util.DBMSObject;
import com.priretec.util.DBObject;
import com.priretec.util.DescriptorDB;

/**
 * Данные для группировки по полю.
 */
public class GroupingData implements DescriptorDB, IGroupingCondition, Comparable {

    private final Object obj;
    private final String field;
    private final int docs;
    
    public GroupingData(Object o, String f, int d) {
        obj = o;
        field = f;
        docs = d;
    }

    /**
     * Builds "field=id" only for a DescriptorDB value, otherwise an empty string; field "ORG_ID"
     * with id 5 gives "ORG_ID=5".
     */
    public String getCondition() {
    	StringBuffer result = new StringBuffer();
        if (obj instanceof DescriptorDB) {
        	result.append(field).append("=");
        	result.append(((DescriptorDB)obj).getDBID());
        }
        return result.toString();
    }

    /**
     * The value must be a DBObject or a DBMSObject; anything else throws ClassCastException.
     */
    public int getDBID() {
    	int result;

        if (obj instanceof DBObject) {
            result = ((DBObject) obj).getDBID();
        } else {
        	result = ((DBMSObject) obj).getDBID();
        }
        return result;
    }

    public int getDocCount() {
        return docs;
    }

    public String toString() {
        return obj.toString();
    }

    /**
     * Compares display text, so any object with the same text, even a plain String, counts as
     * equal.
     */
    public boolean equals(Object otherObj) {
        boolean result = false;
        if (otherObj != null) {
            result = toString().equals(otherObj.toString());
        }
        return result;
    }

    public int compareTo(Object o) {
        return ( (o != null) ? toString().compareTo(o.toString()) : 1 );
    }

}
