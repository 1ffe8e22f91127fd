package com.priretec.ui.table;

/**
 * Declares whatever table have control over its components style directly
 */
public interface IStyledTable {
    /**
     * Cell styles come from this model; see IStyleTableModel.
     */
    IStyleTableModel getStyleModel();
    void setStyleModel(IStyleTableModel model);
}
