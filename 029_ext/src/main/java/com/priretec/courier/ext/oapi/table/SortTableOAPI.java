/*
 * Parses the order string into column names and descending flags, reads every row into an Object
 * array laid out in getColumns order, sorts the arrays in memory and writes them back row by row.
 * The row count stays the same and only cell values move. Any exception from reading or writing
 * the table comes out wrapped in a RuntimeException.
 */
package com.priretec.courier.ext.oapi.table;

import com.priretec.courier.ext.oapi.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Sorts the rows of a table by an order such as "A, B DESC"; a column may have its own comparator
 * in the map, else values compare as Comparable, empty ones first.
 */
public class SortTableOAPI {

    private Table table;

    public SortTableOAPI(Table table) {
        this.table = table;
    }

    public void sort(String order, final Map mapComparator) {
        final List<String> columns = new ArrayList<String>();
        final List<Boolean> descending = new ArrayList<Boolean>();
        StringTokenizer tokens = new StringTokenizer(order, ",");
        while (tokens.hasMoreTokens()) {
            // Each comma-separated part is split on whitespace: the first word is the column, and
            // only a second word equal to DESC in any case makes it descending; "A, B desc" gives
            // A ascending and B descending.
            String[] parts = tokens.nextToken().trim().split("\\s+");
            columns.add(parts[0]);
            descending.add(parts.length > 1 && parts[1].equalsIgnoreCase("DESC"));
        }
        try {
            Collection<String> all = table.getColumns();
            List<Object[]> rows = new ArrayList<Object[]>();
            // This list fixes the column positions that the row arrays and the comparator's
            // indexOf both rely on.
            final List<String> names = new ArrayList<String>(all);
            for (int i = 0; i < table.getCountRows(); i++) {
                Object[] row = new Object[names.size()];
                for (int c = 0; c < row.length; c++) {
                    row[c] = table.getCell(names.get(c), i).getValue();
                }
                rows.add(row);
            }
            // Collections.sort is stable, so rows equal in every sort column keep their former
            // order.
            Collections.sort(rows, new Comparator<Object[]>() {
                public int compare(Object[] a, Object[] b) {
                    for (int k = 0; k < columns.size(); k++) {
                        int c = names.indexOf(columns.get(k));
                        Comparator comparator = mapComparator == null ? null : (Comparator) mapComparator.get(columns.get(k));
                        int result = compareValues(a[c], b[c], comparator);
                        if (result != 0) {
                            // Later sort columns are consulted only on a tie, and a descending
                            // column flips the sign.
                            return descending.get(k) ? -result : result;
                        }
                    }
                    return 0;
                }
            });
            for (int i = 0; i < rows.size(); i++) {
                for (int c = 0; c < names.size(); c++) {
                    table.getCell(names.get(c), i).setValue(rows.get(i)[c]);
                }
            }
        } catch (Exception exc) {
            throw new RuntimeException(exc);
        }
    }

    private static int compareValues(Object a, Object b, Comparator comparator) {
        if (comparator != null) {
            return comparator.compare(a, b);
        }
        if (a == null || b == null) {
            // With no comparator, null sorts first: null against 3 gives -1, 3 against null gives
            // 1, and two nulls tie.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }
}
