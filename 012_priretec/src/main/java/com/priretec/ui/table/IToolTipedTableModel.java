package com.priretec.ui.table;

/**
 * Used to retrieve tool tip text into render
 */
public interface IToolTipedTableModel {
    /**
     * Gets tool tip text for given column index
     * into current model
     *
     * @param index index of the column
     * @return tool tip text or <code>null</code>
     */
    String getColumnToolTip(int index);
}
