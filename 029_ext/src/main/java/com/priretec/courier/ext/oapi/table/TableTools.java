package com.priretec.courier.ext.oapi.table;

import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableColumn;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Whole-table helpers: numbering a column, finding rows by values, summing a column.
 */
public class TableTools {

    private Table table;

    private String[] searchColumns = new String[0];

    private String[] modifyColumns = new String[0];

    private List<String> emptyColumns = new ArrayList<String>();

    public TableTools(Table table) {
        this.table = table;
    }

    /** Numbers the rows 1, 2, ... in the given column. */
    public void autoNumeric(String column) throws Exception {
        for (int i = 0; i < table.getCountRows(); i++) {
            table.getCell(column, i).setIntValue(i + 1);
        }
    }

    /** The rows whose cells equal every value of the filter (column name to value). */
    public int[] filterRows(Map<String, ?> filter) throws Exception {
        List<Integer> rows = new ArrayList<Integer>();
        for (int i = 0; i < table.getCountRows(); i++) {
            boolean match = true;
            for (Map.Entry<String, ?> entry : filter.entrySet()) {
                Object value = table.getCell(entry.getKey(), i).getValue();
                if (!equalValues(value, entry.getValue())) {
                    match = false;
                    break;
                }
            }
            if (match) {
                rows.add(i);
            }
        }
        int[] result = new int[rows.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = rows.get(i);
        }
        return result;
    }

    /** The sum of the column's numbers from rowA to rowB, empty cells left out. */
    public BigDecimal sum(TableColumn column, int rowA, int rowB) {
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = rowA; i <= rowB; i++) {
            sum = sum.add(column.getCell(i).getNumValue(BigDecimal.ZERO));
        }
        return sum;
    }

    /** The rows grouped by equal values in the columns, groups in the order they first occur. */
    public List<int[]> createIndexes(String[] columns) throws Exception {
        return new ArrayList<int[]>(createMapIndexes(columns).values());
    }

    /** The rows grouped by equal values in the columns; the key is the values' text joined by '|'. */
    public Map<String, int[]> createMapIndexes(String[] columns) throws Exception {
        Map<String, List<Integer>> groups = new LinkedHashMap<String, List<Integer>>();
        for (int i = 0; i < table.getCountRows(); i++) {
            StringBuilder key = new StringBuilder();
            for (int c = 0; c < columns.length; c++) {
                key.append(c > 0 ? "|" : "").append(table.getCell(columns[c], i).getStringValue());
            }
            List<Integer> rows = groups.get(key.toString());
            if (rows == null) {
                groups.put(key.toString(), rows = new ArrayList<Integer>());
            }
            rows.add(i);
        }
        Map<String, int[]> result = new LinkedHashMap<String, int[]>();
        for (Map.Entry<String, List<Integer>> entry : groups.entrySet()) {
            int[] rows = new int[entry.getValue().size()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = entry.getValue().get(i);
            }
            result.put(entry.getKey(), rows);
        }
        return result;
    }

    /** Columns whose values make a row repeat the row above (comma separated). */
    public void setSearchColumns(String columns) {
        searchColumns = columns.split(",");
    }

    /** Columns that clear() empties in a repeating row (comma separated). */
    public void setModifyColumns(String columns) {
        modifyColumns = columns.split(",");
    }

    /** Search columns where a blank cell matches the row above (comma separated). */
    public void setEmptyColumns(String columns) {
        emptyColumns = java.util.Arrays.asList(columns.split(","));
    }

    /**
     * Empties the modify columns of every row whose search columns repeat those of the first row
     * of its group, so that a sorted table shows each group's values once.
     */
    public void clear() throws Exception {
        int first = 0;
        for (int i = 1; i < table.getCountRows(); i++) {
            boolean repeat = true;
            for (String column : searchColumns) {
                String value = table.getCell(column, i).getStringValue();
                if (!value.equals(table.getCell(column, first).getStringValue())
                        && !(value.trim().length() == 0 && emptyColumns.contains(column))) {
                    repeat = false;
                    break;
                }
            }
            if (!repeat) {
                first = i;
                continue;
            }
            for (String column : modifyColumns) {
                table.getCell(column, i).setStringValue("");
            }
        }
    }

    static boolean equalValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return a.equals(b) || a.toString().equals(b.toString());
    }
}
