package com.priretec.ui.table;

import javax.swing.table.TableModel;

/**
 * Use it to check data in table
 */
public interface ITableCellVerifier {
    /**
     * Value is correct
     */
    static public final int VERIFY_OK = 0;

    /**
     * Value is questionable
     */
    static public final int VERIFY_WARNING = -1;

    /**
     * Values for missing required fields or invalid values/types
     */
    static public final int VERIFY_ERROR = -2;

    /**
     * Given cell index (raw) is checked
     *
     * @param row row index
     * @param column column index
     * @param model table model for data extraction
     * @return one of the values above
     */
    int verify(int row, int column, TableModel model);
}
