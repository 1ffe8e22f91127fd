package com.priretec.ui.table;

import java.awt.Dimension;

import javax.swing.JTable;

/**
 * Маркирует {@link javax.swing.table.TableCellRenderer}, используемый в {@link TableMultic}.
 *
 */
public interface TableMultiRow
{
    /**
     * TableMultic uses only the height of this size, taking the tallest cell of a row as the row
     * height.
     */
    Dimension getCellBounds(JTable table, int row, int col);
}
