/*
 * The setters configure a copy, then execute walks every source row, finds its target row through
 * findTargetRow and writes values with copy. The indexes of matched and inserted target rows
 * collect in a set that the removal pass reads. Both tables have no default and must be set before
 * execute.
 */
package com.priretec.courier.ext.oapi.table;

import com.priretec.courier.ext.oapi.Table;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Copies rows from a source table into a target table. Rows match when their key columns
 * (target column to source column) hold equal values; the copy columns (target to source) are
 * then copied. Source rows with no match are added when insertNotFound is on; target rows that
 * no source row matches are removed when removeNotFound is on.
 */
public class Copier {

    private Table sourceTable;

    private Table targetTable;

    /**
     * Empty by default; with no key columns, every source row matches target row 0 whenever the
     * target has rows.
     */
    private Map<String, String> keyColumns = new HashMap<String, String>();

    private Map<String, String> copyColumns = new HashMap<String, String>();

    private boolean insertNotFound;

    private boolean removeNotFound;

    public void setSourceTable(Table sourceTable) {
        this.sourceTable = sourceTable;
    }

    public void setTargetTable(Table targetTable) {
        this.targetTable = targetTable;
    }

    public void setKeyColumns(Map<String, String> keyColumns) {
        this.keyColumns = keyColumns;
    }

    public void setCopyColumns(Map<String, String> copyColumns) {
        this.copyColumns = copyColumns;
    }

    public void setInsertNotFound(boolean insertNotFound) {
        this.insertNotFound = insertNotFound;
    }

    public void setRemoveNotFound(boolean removeNotFound) {
        this.removeNotFound = removeNotFound;
    }

    public void execute() throws Exception {
        Set<Integer> matched = new HashSet<Integer>();
        for (int s = 0; s < sourceTable.getCountRows(); s++) {
            int t = findTargetRow(s);
            if (t < 0) {
                if (!insertNotFound) {
                    continue;
                }
                // The new row goes last, and its key cells are filled before the copy columns so
                // that later source rows with equal keys match it instead of adding another row.
                t = targetTable.getCountRows();
                targetTable.addRow(t);
                copy(keyColumns, s, t);
            }
            matched.add(t);
            copy(copyColumns, s, t);
        }
        if (removeNotFound) {
            // Removal runs from the last row down so that removing a row does not shift the
            // indexes still to be checked against the matched set.
            for (int t = targetTable.getCountRows() - 1; t >= 0; t--) {
                if (!matched.contains(t)) {
                    targetTable.removeRow(t);
                }
            }
        }
    }

    private int findTargetRow(int sourceRow) throws Exception {
        for (int t = 0; t < targetTable.getCountRows(); t++) {
            boolean match = true;
            for (Map.Entry<String, String> key : keyColumns.entrySet()) {
                Object target = targetTable.getCell(key.getKey(), t).getValue();
                Object source = sourceTable.getCell(key.getValue(), sourceRow).getValue();
                // equalValues compares two numbers by decimal value, so 5 in one table matches 5.0
                // in the other.
                if (!TableTools.equalValues(target, source)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                // The first matching row wins; later target rows with the same keys are never
                // updated.
                return t;
            }
        }
        return -1;
    }

    private void copy(Map<String, String> columns, int sourceRow, int targetRow) throws Exception {
        for (Map.Entry<String, String> column : columns.entrySet()) {
            targetTable.getCell(column.getKey(), targetRow).setValue(sourceTable.getCell(column.getValue(), sourceRow).getValue());
        }
    }
}
