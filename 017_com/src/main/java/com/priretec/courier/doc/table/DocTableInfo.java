/*
 * Builds a fixed column schema from a Content: each item from the content's iterator becomes a
 * TableColumnType numbered by its position. The descriptors are kept in an ordered list for lookup
 * by index and in a name map for lookup by name. Rows and tables share this object to resolve
 * their columns. Two infos are equal when their contents have the same ID.
 */
package com.priretec.courier.doc.table;

import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.contents.Content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DocTableInfo {

    private final List columnsInfo;
    private final Map columnsMap;
    private Content content;

    public DocTableInfo(Content content) {
        this.content = content;
        List list = new ArrayList();
        int index = 0;
        Iterator e = content.iterator();
        while (e.hasNext()) {
            // Every item must be a DocFieldInfo, or the cast fails. The counter starting at 0
            // becomes the slot in each row array, so the third field gets index 2.
            TableColumnType type = new TableColumnType((DocFieldInfo) e.next(), index);
            list.add(type);
            index++;
        }
        columnsInfo = Collections.unmodifiableList(list);
        // A Hashtable rejects null keys, so a column with a null name throws NullPointerException
        // here. When two columns share a name, the later one wins in the map while both stay in
        // the list.
        Map map = new Hashtable(columnsInfo.size(), 1.0F);
        Iterator it = columnsInfo.iterator();
        while (it.hasNext()) {
            TableColumnType type = (TableColumnType) it.next();
            map.put(type.getName(), type);
        }

        // Both collections are wrapped as unmodifiable, so getColumnsMap callers cannot change the
        // schema.
        columnsMap = Collections.unmodifiableMap(map);
    }

    public Content getContent() {
        return content;
    }

    public String getName() {
        return getContent().getName();
    }

    public String getDesc() {
        return getContent().getDescription();
    }

    public int getColumnCount() {
        return columnsInfo.size();
    }

    public TableColumnType getColumn(int i) {
        return (TableColumnType) columnsInfo.get(i);
    }

    public TableColumnType getColumn(String name) {
        // Returns null for an unknown name, whereas AbstractTableRow.getColumn throws for the same
        // case.
        return (TableColumnType) columnsMap.get(name);
    }

    public Iterator getColumns() {
        return columnsInfo.iterator();
    }

    public Map getColumnsMap() {
        return columnsMap;
    }

    public void print() {
        System.out.println(new StringBuffer().append("Table ").append(getName()).append(" <").append(getDesc()).append(">").toString());
        Iterator i = getColumns();
        while (i.hasNext())
            ((TableColumnType) i.next()).print();
    }

    /**
     * Only the content ID is compared, so infos built from two different Content objects with the
     * same ID are equal and hash alike.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DocTableInfo that = (DocTableInfo) o;
        int thisId = content.getID();
        int thatId = that.content.getID();
        return thisId == thatId;
    }

    public int hashCode() {
        return content.getID();
    }

}
