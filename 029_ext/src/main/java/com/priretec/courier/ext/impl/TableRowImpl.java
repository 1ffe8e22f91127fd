/*
 * Views one row of a TableImpl by index and forwards cells, columns and ranges to that table with
 * the row fixed.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.ext.oapi.Cell;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.TableRange;
import com.priretec.courier.ext.oapi.TableRow;

import java.util.Collection;

public class TableRowImpl implements TableRow {

    /**
     * Таблица
     */
    private TableImpl table;
    /**
     * Номер строки табл.
     */
    private int row;

    TableRowImpl(TableImpl table, int row) {
        this.table = table;
        this.row = row;
    }

    /**
     * Значение свойства "Номер строки".
     */
    public int getRow() {
        return row;
    }

    /**
     * Абсолютный номер строки табл.
     */
    public int getAbsoluteRow() {
        // For a filtered table this is the row's index in the unfiltered table; otherwise it
        // equals row.
        return table.getAbsoluteRow(row);
    }

    public Cell getCell(String column, int row) throws InternalErrorException {
        // The row argument must match this view's row; any other index raises
        // InternalErrorException rather than reading another row.
        if (this.row == row) {
            return table.getCell(column, row);
        }
        throw new InternalErrorException("Нельз получить чейку из другой строки тиблицы.");
    }

    public Cell cell(String column, int row) throws InternalErrorException {
        return getCell(column, row);
    }

    public Cell getCell(String column) {
        return table.getCell(column, this.row);
    }

    public Cell cell(String column) {
        return getCell(column);
    }

    public Collection<String> getColumns() {
        // Same list and order as the table's own columns.
        return table.getColumns();
    }

    public int getCountColumns() {
        return table.getCountColumns();
    }

    public TableRange getRange() {
        // A one-row range across all columns, clamped by TableRangeImpl like any other range.
        return table.getRange(row);
    }

    public TableRange getRange(Collection<String> columns) {
        return table.getRange(columns, row);
    }

    public TableRange getRange(String column) {
        return table.getRange(column, row);
    }
}
