/*
 * Keeps a growable matrix as a Vector of Object[] rows, with subclasses supplying each new row
 * through createRow() and the column count through columns(). Every mutating method first changes
 * the Vector or a row array and then notifies registered IMatrixChangeListeners with a
 * MatrixChangeEvent giving the kind and index of the change. List variants convert to or from
 * arrays and delegate to the array variants. Bad indexes surface as ArrayIndexOutOfBoundsException
 * from Vector or from the row arrays.
 */
package com.priretec.util.matrix;

import java.awt.Dimension;
import java.util.List;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * Базовый класс, реализующий интерфейс IRowArray.
 * Наследник должен только реализовать методы createRow() и columns().
 */
public abstract class AbstractRowArray implements IRowArray {
    /** Delegate that manages event listener list. */
    EventListenerList listenerList = new EventListenerList();
    /** Vector of all rows. */
    Vector data = new Vector();

    //========================================================
    // Main methods for abstract implementation
    //--------------------------------------------------------

    /**
     * Creates new row.
     */
    protected abstract Object[] createRow();

    //========================================================
    // implementation of interface IRowArray
    //--------------------------------------------------------

    public abstract int columns();

    public int rows() {
        return data.size();
    }

    public Dimension getSize() {
        // Width holds the row count and height the column count, so 5 rows of 3 columns gives
        // Dimension(5, 3).
        return new Dimension(rows(), columns());
    }

    public Object getElement(int rowIndex, int columnIndex)
            throws ArrayIndexOutOfBoundsException {
        return getRowArray(rowIndex)[columnIndex];
    }

    public void setElement(int rowIndex, int columnIndex, Object value)
            throws ArrayIndexOutOfBoundsException {
        // Writes into the stored row array, then fires CELL_CHANGED with the row as first index
        // and the column as second.
        getRowArray(rowIndex)[columnIndex] = value;
        fireChange(MatrixChangeEvent.cellChanged(this, rowIndex, columnIndex));
    }

    public List addRow() {
        // Passes the current size, which addRowArray turns into size + 1; Vector rejects that
        // index, so insertRow's fallback appends the row at the end.
        return addRow(data.size());
    }

    public Object[] addRowArray() {
        return addRowArray(data.size());
    }

    public List addRow(int rowIndex) {
        return arrayToList(addRowArray(rowIndex));
    }

    public Object[] addRowArray(int rowIndex) {
        Object[] o = createRow();
        // The new row goes after rowIndex: with rows 0..4, addRowArray(1) places it at index 2 and
        // shifts the old rows 2..4 down by one.
        insertRow(rowIndex + 1, o);
        return o;
    }

    public void insertRow(int rowIndex, List elements) {
        insertRow(rowIndex, elements.toArray());
    }

    public void insertRow(int rowIndex, Object[] row) {
        try {
            // If the index is past the size, Vector throws and the row is appended instead;
            // rowIndex is reset so the ROW_INSERTED event reports where the row really went, e.g.
            // 3 rows and index 4 gives index 3.
            data.add(rowIndex, row);
        } catch (ArrayIndexOutOfBoundsException ae) {
            data.add(row);
            rowIndex = data.size() - 1;
        }
        fireChange(MatrixChangeEvent.rowAddeded(this, rowIndex));
    }

    public void setRow(int rowIndex, List elements)
            throws ArrayIndexOutOfBoundsException {
        setRow(rowIndex, elements.toArray());
    }

    public void setRow(int rowIndex, Object[] elements)
            throws ArrayIndexOutOfBoundsException {
        Object[] row = getRowArray(rowIndex);
        // Copies only the overlap of the two lengths: a 3-cell row set from 5 elements takes the
        // first 3, and from 2 elements keeps its third cell unchanged.
        for (int i = 0; i < row.length && i < elements.length; i++)
            row[i] = elements[i];
        fireChange(MatrixChangeEvent.rowChanged(this, rowIndex));
    }

    public List getRow(int rowIndex) throws ArrayIndexOutOfBoundsException {
        return arrayToList(getRowArray(rowIndex));
    }

    public Object[] getRowArray(int rowIndex)
            throws ArrayIndexOutOfBoundsException {
        // Returns the stored array itself, so writes through it change the matrix without firing
        // any event.
        return (Object[])data.elementAt(rowIndex);
    }

    public List removeRow(int rowIndex) throws ArrayIndexOutOfBoundsException {
        return arrayToList(removeRowElements(rowIndex));
    }

    public Object[] removeRowElements(int rowIndex)
            throws ArrayIndexOutOfBoundsException {
        Object[] o = (Object[])data.remove(rowIndex);
        // Fired after removal, carrying the index the row had before it was removed.
        fireChange(MatrixChangeEvent.rowRemoved(this, rowIndex));
        return o;
    }

    public void removeAll() {
        data.removeAllElements();
        fireChange(MatrixChangeEvent.matrixRemoved(this));
    }

    public void addMatrixChangeListener(IMatrixChangeListener l) {
        listenerList.add(IMatrixChangeListener.class, l);
    }

    public void removeMatrixChangeListener(IMatrixChangeListener l) {
        listenerList.remove(IMatrixChangeListener.class, l);
    }

    //========================================================
    // Local stuff
    //--------------------------------------------------------

    private Vector arrayToList(Object[] arr) {
        // Builds a new Vector, so edits to the returned list leave the matrix unchanged.
        Vector v = new Vector();
        for (int i = 0; i < arr.length; i++)
            v.add(arr[i]);
        return v;
    }

    private void fireChange(MatrixChangeEvent e) {
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores flat (class, listener) pairs; stepping back two at a time
        // notifies the latest-added listener first, and an exception from a listener stops the
        // rest.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i]==IMatrixChangeListener.class)
                ((IMatrixChangeListener)listeners[i+1]).matrixChanged(e);
    }

}
