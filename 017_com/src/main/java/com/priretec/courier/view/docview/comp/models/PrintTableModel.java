/*
 * Read-only model that hides the first startRow rows: with 10 rows and startRow 3 it reports 7
 * rows, and row 0 reads row 3.
 */
package com.priretec.courier.view.docview.comp.models;

public class PrintTableModel extends DocTableModel {
    
    int startRow = 0;
    
    public PrintTableModel(int size, boolean fixed) {
        super(size, fixed);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
    
    public int getRowCount() {
        int c = super.getRowCount();
        // A start past the last row gives 0 rather than a negative count.
        if (c < startRow)   return 0;
        return c - startRow;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return super.getValueAt(rowIndex + startRow, columnIndex);
    }
    
    public void setStartRow(int index) {
        // Negative indexes are ignored and the previous start stays.
        if (index >= 0)
            startRow = index;
    }
}
