package com.priretec.util.matrix;

import java.awt.Dimension;
import java.util.List;

/**
 * Интерфейс объекта - прямоугольной таблицы (матрицы) c возможностью вставок/удаления строк.
 * <p>Матрица обозначается целыми неотрицательными числами,
 * начиная с 0 (ноль) в обоих направлениях.
 * <p>Позиция (0,0) находится в левом верхнем углу матрицы.</p>
 *
 * @see IColumnArray
 */
public interface IRowArray {
    // features

    /**
     * Возвращает число строк (размер матрицы по вертикали).
     */
    public int rows();
    /**
     * Возвращает число колонок в соответствующей таблице
     * (размер матрицы по горизонтали).
     * В архитектуре <i><font color=blue>IRowArray</font></i> является
     * составным элементов <i>матрицы-таблицы</i>
     * (objects that inherits <i><font color=blue>IMatrix</font></i>).
     */
    public int columns();
    /**
     * Возвращает размер матрицы по вертикали и горизонтали.
     */
    public Dimension getSize();

    // set/get elements

    /**
     * Возвращает указатель элемента (rowIndex, columnIndex).
     * @param rowIndex позиция строки.
     * @param columnIndex позиция столбца.
     */
    public Object getElement(int rowIndex, int columnIndex) throws ArrayIndexOutOfBoundsException;
    /**
     * Заменяет значение элемента в позиции (rowIndex, columnIndex).
     * @param rowIndex позиция строки.
     * @param columnIndex позиция столбца.
     */
    public void setElement(int rowIndex, int columnIndex, Object element) throws ArrayIndexOutOfBoundsException;

    // add/insert rows

    /**
     * Добавляет строку (x, ..) в конец матрицы (не включая моделей, координат в x/y, ширины/высоты).
     */
    public List addRow();
    /**
     * Добавляет строку (x, ..) после указанного (не включая моделей, координат в x/y, ширины/высоты).
     * @param rowIndex позиция строки.
     */
    public List addRow(int rowIndex);
    /**
     * Добавляет строку (x, ..) в конец матрицы (не включая моделей, координат в x/y, ширины/высоты).
     */
    public Object[] addRowArray();
    /**
     * Добавляет строку (x, ..) после указанного (не включая моделей, координат в x/y, ширины/высоты).
     * @param rowIndex позиция строки.
     */
    public Object[] addRowArray(int rowIndex);
    /**
     * Вставляет строку в матрицу в позиции rowIndex (не включая моделей, координат в x/y, ширины/высоты).
     * @param rowIndex позиция строки.
     * @param elements вставляемый объект.
     */
    public void insertRow(int rowIndex, List elements);
    /**
     * Вставляет строку в матрицу в позиции rowIndex (не включая моделей, координат в x/y, ширины/высоты).
     * @param rowIndex позиция строки.
     * @param elements вставляемый объект.
     */
    public void insertRow(int rowIndex, Object[] elements);

    // set/get row elements

    /**
     * Замещает существующие элементы (x, ..) по указанной позиции (не включая моделей, координат в x/y, ширины/высоты).
     * @param rowIndex позиция строки.
     * @param elements вставляемый объект.
     */
    public void setRow(int rowIndex, List elements) throws ArrayIndexOutOfBoundsException;
    /**
     * Замещает существующие элементы (x, ..) по указанной позиции (не включая моделей, координат в x/y, ширины/высоты).
     * @param rowIndex позиция строки.
     * @param elements вставляемый объект.
     */
    public void setRow(int rowIndex, Object[] elements) throws ArrayIndexOutOfBoundsException;
    /**
     * Возвращает строку в указанной позиции.
     * @param rowIndex позиция строки.
     */
    public List getRow(int rowIndex) throws ArrayIndexOutOfBoundsException;
    /**
     * This is the array form of getRow(int). A row outside 0..rows()-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object[] getRowArray(int rowIndex) throws ArrayIndexOutOfBoundsException;

    // remove rows

    /**
     * Удаляет строку (x, ..) из позиции rowIndex (не включая моделей, координат в x/y, ширины/высоты).
     * @param rowIndex позиция удаляемого элемента.
     */
    public List removeRow(int rowIndex) throws ArrayIndexOutOfBoundsException;
    /**
     * Удаляет строку (x, ..) из позиции rowIndex (не включая моделей, координат в x/y, ширины/высоты).
     * @param rowIndex позиция удаляемого элемента.
     */
    public Object[] removeRowElements(int rowIndex) throws ArrayIndexOutOfBoundsException;
    /**
     * Удаляет все строки.
     */
    public void removeAll();

    // events

    /**
     * Регистрирует приемник событий {@link IMatrixChangeListener}.
     */
    public void addMatrixChangeListener(IMatrixChangeListener listener);
    /**
     * Отключает приемник событий {@link IMatrixChangeListener}.
     */
    public void removeMatrixChangeListener(IMatrixChangeListener listener);
}
