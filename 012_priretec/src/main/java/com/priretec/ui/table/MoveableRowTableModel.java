/*
 * Adds row reordering to the row-list table model: a row is taken out of the shared data list and
 * put back in at a target index, and each single move fires a row-moved event. The step-based
 * moves turn a relative offset into an absolute target and hand it to moveTo. The array forms
 * repeat the single-row calls between a start and a stop group event, so listeners can treat the
 * batch as one operation.
 */
package com.priretec.ui.table;

import com.priretec.ui.event.AdvancedTableModelEvent;

import java.util.AbstractList;

public class MoveableRowTableModel extends RowsTableModel implements IMoveableRowTableModel {

    /** 
     * @see com.priretec.ui.table.RowsTableModel#RowsTableModel()
     */
    public MoveableRowTableModel()
    {
        super();
    }

    /** 
     * @see com.priretec.ui.table.RowsTableModel#RowsTableModel(int)
     */
    public MoveableRowTableModel(int initSize)
    {
        super(initSize);
    }

    /** 
     * @see com.priretec.ui.table.RowsTableModel#RowsTableModel(int, int)
     */
    public MoveableRowTableModel(int rows, int columnCount)
    {
        super(rows,columnCount);
    }

    /** 
     * @see com.priretec.ui.table.RowsTableModel#RowsTableModel(int, AbstractList)
     */
    public MoveableRowTableModel(int size, AbstractList columnInfo){
        super(size, columnInfo);
    }
    
    /**
     * Перемещение строки на заданное число шагов по модели.
     * @see com.priretec.ui.table.IMoveableRowTableModel#move(int, int)
     */
    public void move(int rowIndex, int step) throws IllegalArgumentException {
        if(rowIndex < 0 || rowIndex >= getRowCount()){
            throw new IllegalArgumentException("source row index out of bounds");
        }
        
        // The target is the source plus the step, so a negative step moves the row toward the top;
        // for example, row 3 with step -2 targets row 1.
        int newIndex = rowIndex + step;
        if(newIndex < 0 || newIndex > getRowCount()){
            throw new IllegalArgumentException("distenation row index out of bounds");
        }
        
        moveTo(rowIndex,newIndex);
   }

    /**
     * Перемещение массива строк на заданное число шагов по модели.
     * @see com.priretec.ui.table.IMoveableRowTableModel#move(int[], int)
     */
    public void move(int[] rowIndex, int step) throws IllegalArgumentException {
        fireTableChanged(AdvancedTableModelEvent.startGroupOperations(this));
        try {
            // Each call works on the order left by the earlier calls, so later indices refer to
            // positions after the earlier moves.
            for(int i =0; i<rowIndex.length; i++){
                move(rowIndex[i], step);
            }
        } finally {
            fireTableChanged(AdvancedTableModelEvent.stopGroupOperations(this));
        }
    }

    /**
     * Перемещение строки на заданную позицию модели.
     * @see com.priretec.ui.table.IMoveableRowTableModel#moveTo(int, int)
     */
    public void moveTo(int rowIndex, int newIndex) throws IllegalArgumentException {
        if(rowIndex < 0 || rowIndex >= getRowCount()){
            throw new IllegalArgumentException("source row index out of bounds");
        }
        
        if(newIndex < 0 || newIndex >= getRowCount()){
            throw new IllegalArgumentException("distenation row index out of bounds");
        }
        
        // Removing first and then inserting leaves the row exactly at newIndex: with A,B,C,D,
        // moveTo(0,2) gives B,C,D and then B,C,A,D. Because newIndex is at most count-1, the
        // insert into the shortened list stays in range.
        Object o = data.remove(rowIndex);
        data.add(newIndex,o);
        fireTableChanged(AdvancedTableModelEvent.rowMoved(this, rowIndex, newIndex));
    }

    /**
     * Перемещение массива строк на заданную позицию модели.
     * Длина массива newIndex = длина массива rowIndex
     * @see com.priretec.ui.table.IMoveableRowTableModel#moveTo(int[], int[])
     */
    public void moveTo(int[] rowIndex, int[] newIndex) throws IllegalArgumentException {
        // Pairs are matched by position, so both arrays must be non-empty and the same length.
        if(rowIndex.length == 0 || newIndex.length == 0 || rowIndex.length != newIndex.length){
            throw new IllegalArgumentException("illegal array length");
        }
        
        fireTableChanged(AdvancedTableModelEvent.startGroupOperations(this));
        try {
            for(int i =0; i<rowIndex.length; i++){
                moveTo(rowIndex[i],newIndex[i]);
            }
        } finally {
            fireTableChanged(AdvancedTableModelEvent.stopGroupOperations(this));
        }
    }

}
