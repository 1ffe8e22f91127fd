package com.priretec.ui.table;

import com.priretec.ui.IStyle;

import javax.swing.table.TableModel;

/**
 * Table model implementing this interface can provide separate
 * IStyle implementation for it each cell.
 */
public interface IStyleTableModel {
    /**
     * Provides style for given column index.
     *
     * @param row rendered row index
     * @param column rendered column index
     * @param model owner model
     * @param selected whatever this row is selected
     * @param selectedColumn whatever this column is selected
     * @param focused whatever table target has focus on
     * @return style for row index if any, <code>null</code> otherwise
     */
    IStyle getStyle(int row, int column, TableModel model, boolean selected,
                    boolean selectedColumn, boolean focused);

    /**
     * Variant of above method without selection and focus attributes
     *
     * @param row rendered row index
     * @param column rendered column index
     * @param model owner model
     * @return style for row or <code>null</code> if none
     */
    IStyle getStyle(int row, int column, TableModel model);
}
