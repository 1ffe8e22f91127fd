/*
 * Builds the extra document filter for one chosen archive group. Each grouping of a grouping set
 * is paired with the value picked for it, and its SQL fragment is appended to a query with AND.
 * The same groups later bind their parameters to the prepared statement. getSelectQuery and
 * setWhereValues walk the same list in the same order, so placeholders and bound values line up.
 */
package com.priretec.courier.grouping;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupingSelectCondition implements IDocSelectCondition {

    private List groups;

    /**
     * Конструктор.
     *
     * @param gset группировка
     * @param obj значения группировок
     */
    public GroupingSelectCondition(GroupingSet gset, List obj) {
        // Groupings and values are paired by position, and pairing stops at the shorter list, so
        // two groupings with one value yield a single group.
        Iterator objIter = obj.iterator();
        Map tmp = new HashMap(2);
        Iterator iter = gset.getGrouping().iterator();
        while (iter.hasNext() && objIter.hasNext()) {
            Grouping grouping = (Grouping) iter.next();
            Group group = new Group(grouping, objIter.next());
            // Keyed by database field, so a later grouping on the same field replaces the earlier
            // one.
            tmp.put(grouping.dbField, group);
        }
        this.groups = new ArrayList(tmp.values());
    }

    /**
     * @see IDocSelectCondition#getSelectQuery
     */
    public String getSelectQuery(String query) {
        StringBuffer buf = new StringBuffer(query);

        Iterator iter = groups.iterator();
        while (iter.hasNext()) {
            Group g = (Group) iter.next();
            buf.append(g.getSelectCondition());
        }
        return buf.toString();
    }

    /**
     * @see IDocSelectCondition#setWhereValues
     */
    public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
        Iterator iter = groups.iterator();
        while (iter.hasNext()) {
            Group g = (Group) iter.next();
            // Each group receives the index left by the previous one and returns the next; with no
            // groups the given index comes back unchanged.
            index = g.setWhereValues(stmt, index);
        }
        return index;
    }

    class Group {
        private final Grouping grouping;
        private final Object value;

        Group(Grouping grouping, Object value) {
            this.grouping = grouping;
            this.value = value;
        }

        String getSelectCondition() {
            StringBuffer buf = new StringBuffer(" AND ");
            buf.append(grouping.getSelectCondition(value));
            return buf.toString();
        }

        int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
            return grouping.prepareCondition(stmt, index, value);
        }
    }
}
