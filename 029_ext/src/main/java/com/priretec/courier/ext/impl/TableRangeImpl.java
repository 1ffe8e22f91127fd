/*
 * Describes a rectangular block of a table, made of a set of column names and an inclusive span of
 * rows, and applies bulk writes and copies to it. The constructor normalises the row span once,
 * against the table's row count at that moment. After that, each setter and copy works on rows
 * that were inside bounds at construction, or on the empty span (-1, -1). Each setter writes one
 * value to every cell of the block, column by column, through the table's column views. Copying
 * maps target columns to source columns, either by equal names or by position, and then moves cell
 * values row by row.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableColumn;
import com.priretec.courier.ext.oapi.TableRange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TableRangeImpl implements TableRange {

    private Table table;

    /**
     * The caller's collection is kept itself; getColumns hands out a copy.
     */
    private Collection<String> columns;

    /**
     * Inclusive bounds with rowA <= rowB, or both -1 when the table had no rows.
     */
    private int rowA;

    private int rowB;

    public TableRangeImpl(Table table, Collection<String> columns, int rowA, int rowB) {
        this.table = table;
        this.columns = columns;

        // Example with 5 rows and (7, -2): the swap gives (-2, 7) and clamping gives (0, 4). A
        // span wholly past the end, like (9, 12), collapses to (4, 4).
        if (rowA > rowB) {
            int i = rowA;
            rowA = rowB;
            rowB = i;
        }
        int i = table.getCountRows();
        if (i == 0) {
            rowA = rowB = -1;
        } else {
            i--;
            if (rowA < 0) {
                rowA = 0;
            } else if (rowA > i) {
                rowA = i;
            }
            if (rowB < 0) {
                rowB = 0;
            } else if (rowB > i) {
                rowB = i;
            }
        }
        this.rowA = rowA;
        this.rowB = rowB;
    }

    public Table getTable() {
        return table;
    }

    public Collection<String> getColumns() {
        return new ArrayList<String>(columns);
    }

    public int getFirstRow() {
        return rowA;
    }

    public int getLastRow() {
        return rowB;
    }

    public void setValue(Object value) throws Exception {
        // Only a table that was empty at construction gives a negative start, so the write is
        // skipped. Columns are the outer loop and rows the inner one; an exception from one cell
        // stops the loop and leaves earlier cells written.
        if (rowA < 0) {
            return;
        }

        for (String name : columns) {
            TableColumn column = table.getColumn(name);
            for (int i = rowA; i <= rowB; i++) {
                column.getCell(i).setValue(value);
            }
        }
    }

    public void setIntValue(int value) throws Exception {
        // Same traversal and early return as setValue.
        if (rowA < 0) {
            return;
        }

        for (String name : columns) {
            TableColumn column = table.getColumn(name);
            for (int i = rowA; i <= rowB; i++) {
                column.getCell(i).setIntValue(value);
            }
        }
    }

    public void setDoubleValue(double value) throws Exception {
        if (rowA < 0) {
            return;
        }

        for (String name : columns) {
            TableColumn column = table.getColumn(name);
            for (int i = rowA; i <= rowB; i++) {
                column.getCell(i).setDoubleValue(value);
            }
        }
    }

    public void setNumValue(BigDecimal value) throws Exception {
        if (rowA < 0) {
            return;
        }

        for (String name : columns) {
            TableColumn column = table.getColumn(name);
            for (int i = rowA; i <= rowB; i++) {
                column.getCell(i).setNumValue(value);
            }
        }
    }

    public void setStringValue(String value) throws Exception {
        if (rowA < 0) {
            return;
        }

        for (String name : columns) {
            TableColumn column = table.getColumn(name);
            for (int i = rowA; i <= rowB; i++) {
                column.getCell(i).setStringValue(value);
            }
        }
    }

    public void setDateValue(Date value) throws Exception {
        if (rowA < 0) {
            return;
        }

        for (String name : columns) {
            TableColumn column = table.getColumn(name);
            for (int i = rowA; i <= rowB; i++) {
                column.getCell(i).setDateValue(value);
            }
        }
    }

    public void setBoolValue(boolean value) throws Exception {
        if (rowA < 0) {
            return;
        }

        for (String name : columns) {
            TableColumn column = table.getColumn(name);
            for (int i = rowA; i <= rowB; i++) {
                column.getCell(i).setBoolValue(value);
            }
        }
    }

    /**
     * Скопировать значения ячеек из диапазона-источника в этот диапазон.
     * 
     * Если колонки одного из диапазонов целиком содержатся среди колонок другого,
     * копируются одноимённые колонки; иначе колонки сопоставляются по порядку.
     */
    public void copy(TableRange source) throws Exception {

        // Case choice: target [A, B] and source [B, A, C] copy by name, as the source holds every
        // target column. Target [X, Y, Z] and source [A, B] share no names, so X gets A and Y gets
        // B by position, and Z is left alone. When both hold the same names, the first branch
        // wins.
        String[] columnsTarget = getColumnsArray(this.getColumns());
        // колонки источника считываем как массив
        String[] columnsSource = getColumnsArray(source.getColumns());
        // Filled only in the positional case.
        Map<String, String> mapColumn = new Hashtable<String, String>();
        // число колонок, которые можно сопоставить по порядку
        int size = Math.min(columnsTarget.length, columnsSource.length);

        List<String> listTarget = Arrays.asList(columnsTarget);
        List<String> listSource = Arrays.asList(columnsSource);

        if (size == columnsTarget.length && listSource.containsAll(listTarget))
        {
            this.copy(source, listTarget);
        } else if (size == columnsSource.length && listTarget.containsAll(listSource)) {
            this.copy(source, listSource);
        } else {
            for (int i = 0; i < size; i++) {
                mapColumn.put(columnsTarget[i], columnsSource[i]);
            }
            this.copy(source, mapColumn);
        }
    }

    public void copy(TableRange source, String columns) throws Exception {
        // The columns are given as a comma list and split by TableImpl.getColumns.
        copy(source, TableImpl.getColumns(columns));
    }

    // Копировать одноимённые колонки
    public void copy(TableRange source, Collection<String> columns) throws Exception {
        Map<String, String> mapColumn = new Hashtable<String, String>();
        for (String column : columns) {
            mapColumn.put(column, column);
        }
        copy(source, mapColumn);
    }

    /**
     * Копировать значения из диапазона-источника по соответствию колонок.
     * @param source диапазон-источник
     * @param mapColumns соответствие: колонка назначения -> колонка источника
     */
    public void copy(TableRange source, Map<String, String> mapColumns) throws Exception {
        int countTarget = getTable().getCountRows();
        int countSource = source.getTable().getCountRows();
        int firstTarget = getFirstRow();
        int firstSource = source.getFirstRow();
        int lastTarget = getLastRow();
        int lastSource = source.getLastRow();
        // Copies only when both tables have rows and both spans lie within them; otherwise nothing
        // happens and no exception is raised.
        if (countSource != 0 && countTarget != 0
                && firstTarget >= 0 && firstTarget <= lastTarget && lastTarget < countTarget
                && firstSource >= 0 && firstSource <= lastSource && lastSource < countSource) {
            // The shorter span decides the count, e.g. target 2..6 and source 0..2 copy 3 rows.
            int rows = Math.min(lastTarget - firstTarget, lastSource - firstSource) + 1;
            // Hashtable iteration order is unspecified, so columns are copied in no set order.
            for (Map.Entry<String, String> entry : mapColumns.entrySet()) {
                String columnTarget = entry.getKey();
                String columnSource = entry.getValue();
                TableColumn tcTarget = getTable().getColumn(columnTarget);
                TableColumn tcSource = source.getTable().getColumn(columnSource);
                // порядок обхода защищает от перезаписи при пересечении диапазонов
                if (firstTarget < firstSource) {
                    for (int i = 0; i < rows; i++) {
                        tcTarget.getCell(firstTarget + i).setValue(tcSource.getCell(firstSource + i).getValue());
                    }
                } else {
                    // Example in one column, copying rows 0..2 to rows 1..3: going backwards gives
                    // 3<-2, 2<-1, 1<-0, so each source cell is read before it is overwritten.
                    // Going forwards would copy row 0 into all three rows.
                    for (int i = rows - 1; i >= 0; i--) {
                        tcTarget.getCell(firstTarget + i).setValue(tcSource.getCell(firstSource + i).getValue());
                    }
                }
            }
        }
    }

    private String[] getColumnsArray(Collection<String> columns) {
        // A presized array lets toArray fill it in place.
        String[] result = new String[columns.size()];
        columns.toArray(result);
        return result;
    }
}
