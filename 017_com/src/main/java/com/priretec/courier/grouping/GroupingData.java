/*
 * Wraps a descriptor object together with a column name and a document count so that a grouping
 * entry can produce a filter fragment from the object's database ID. The ID and the text are taken
 * from the wrapped object. Equality and hashing use the field and the object, while ordering uses
 * only the text.
 */
package com.priretec.courier.grouping;

import com.priretec.util.DescriptorDB;

/**
 * Данные для группировки. Применяется когда для группировки используется ID
 * связанной таблицы (напр. источник, тип документа)
 */
public class GroupingData<T extends DescriptorDB> implements DescriptorDB, IGroupingCondition {
    protected final T obj;
    protected final String field;
    /**
     * The count is fixed at construction and returned as is by getDocCount.
     */
    private final int docs;

    public GroupingData(T obj, String field, int docs) {
        this.obj = obj;
        this.field = field;
        this.docs = docs;
    }

    @Override
    public String getCondition() {
        StringBuffer result = new StringBuffer(30);
        // For example, the field source_id with ID 5 gives " AND source_id=5". The leading AND
        // lets the fragment be appended after another condition.
        result.append(" AND ").append(field).append("=");
        result.append(obj.getDBID());
        return result.toString();
    }

    @Override
    public int getDBID() {
        return obj.getDBID();
    }

    @Override
    public int getDocCount() {
        return docs;
    }

    @Override
    public String toString() {
        return obj.toString();
    }

    @Override
    public int compareTo(IGroupingCondition condition) {
        // Ordering compares display text only, so entries with the same text sort as equal
        // whatever their field or count.
        return toString().compareTo(condition.toString());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The count is left out here and in equals, so entries that differ only in count are
        // equal.
        result = prime * result + ((field == null) ? 0 : field.hashCode());
        result = prime * result + ((obj == null) ? 0 : obj.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (getClass() != other.getClass())
            return false;
        GroupingData<?> otherData = (GroupingData<?>) other;
        if (field == null) {
            if (otherData.field != null)
                return false;
        } else if (!field.equals(otherData.field))
            return false;
        if (obj == null) {
            if (otherData.obj != null)
                return false;
        } else if (!obj.equals(otherData.obj))
            return false;
        return true;
    }
}
