package com.priretec.ui.table;

import com.priretec.ui.event.AdvancedTableModelEvent;

import java.util.AbstractList;

/**
 * Table model whose rows are Object[] arrays held in data. These methods copy row arrays on read
 * and write, so callers do not hold the stored arrays.
 */
public class RowsTableModel extends TypedTableModel {
    
    public RowsTableModel(){
        super();
    }

    public RowsTableModel(int initSize){
        super(initSize);
    }

    public RowsTableModel(int rows, int columnCount){
        super(rows,columnCount);
    }
    
    public RowsTableModel(int size, AbstractList columnInfo){
        super(size,columnInfo);
    }
    
    public Object[] getRow(int index) {
        // An out-of-range index returns null instead of throwing.
        if(index < 0 || index >= getRowCount()) return null;
        Object[] src = (Object[])data.get(index);
        Object[] arr = new Object[src.length];
        // Shallow copy: editing the returned array leaves the model unchanged, but the cell
        // objects are shared.
        System.arraycopy(src,0,arr,0,src.length);
        return arr;
    }
    
    public Object removeRow(int index) {
        if(index < 0 || index >= getRowCount()) return null;
        Object ret = data.remove(index);
        fireTableChanged( AdvancedTableModelEvent.rowRemoved(this,index));
        return ret;
    }
    
    public boolean setRow(Object[] arr, int index) {
        if(index < 0 || index >= getRowCount()) return false;
        Object[] src = (Object[])data.get(index);
        // On a length mismatch, false is returned with no change and no event.
        if( src.length != arr.length) {return false;}
        // Values are copied into the stored array, so existing references to that row stay
        // current.
        System.arraycopy(arr,0,src,0,src.length);
        fireTableChanged( AdvancedTableModelEvent.rowChanged(this,index));
        return true;
    }

    /**
     * Флаг возможности добавления строк
     * @return true, если добавление строк разрешено.
     */
    public boolean enableAddRow() {return true;}
    
    /**
     * Флаг возможности изменения строк
     * @return true, если изменение строк разрешено.
     */
    public boolean enableChange() {return true;}

    /**
     * Добавление указанной строки в конец модели
     */
    public void addRow(Object[] arr) {
        addRow(arr, data.size());
    }
    
    /**
     * Добавление новой пустой строки в указанную позицию
     */
    public void addRow(int index) {
        addRow(createRow(),index);
    }

    /**
     * Добавление новой пустой строки в конец модели
     */
    public void addRow() {
        data.add( createRow() );
        fireTableChanged( AdvancedTableModelEvent.rowAddeded(this, data.size()-1));
    }

    /**
     * Добавление копии указанной строки в указанную позицию
     */
    public void addRow(Object[] arr, int index) {
        Object[] dst = new Object[ arr.length ];
        System.arraycopy(arr,0,dst,0,arr.length);
        // Any index at or past the end appends, and the event reports the real position; for
        // example, index 9 with 5 rows adds row 4.
        if(index >= getRowCount()){
            data.add( dst );
            index = data.size() - 1;
        } else {
            data.add(index, dst );
        }
        fireTableChanged( AdvancedTableModelEvent.rowAddeded(this, index));
    }

    /**
     * Точка расширения. Создане пустой строки
     * @return новая строка
     */
    public Object[] createRow(){
        // Subclasses override this to prefill new rows; the array length follows getColumnCount.
        return new Object[ getColumnCount() ];
    }
    
    public void removeAll(){
        data.clear();
        fireTableChanged( AdvancedTableModelEvent.dataCleared(this));
    }
    
}
