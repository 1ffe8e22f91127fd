package com.priretec.util.matrix;

import java.awt.Dimension;
import java.util.List;

/**
 * Интерфейс объекта - прямоугольной таблицы (матрицы) c возможностью
 * объединения столбцов.
 * <p>Матрица обозначается целыми неотрицательными числами,
 * начиная с 0 (ноль) в обоих направлениях.
 * <p>Позиция (0,0) находится в левом верхнем углу матрицы.</p>
 * 
 * @see IRowArray
 */
public interface IColumnArray {
    // features

    /**
     * Возвращает число видимых строк в соответствующей таблице
     * (размер матрицы по вертикали).
     * В архитектуре <i><font color=blue>IColumnArray</font></i>
     * является составным элементов <i>матрицы-таблицы</i>
     * (objects that inherits <i><font color=blue>IMatrix</font></i>)
     * с возможностью управления видимостью столбцов.
     */
    public int rows();
    /**
     * Возвращает число доступных колонок (размер матрицы по горизонтали),
     * включая как видимые, так и невидимые.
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
    public Object getElement(int rowIndex, int columnIndex)
            throws ArrayIndexOutOfBoundsException;
    /**
     * Заменяет значение элемента в позиции (rowIndex, columnIndex).
     * @param rowIndex позиция строки.
     * @param columnIndex позиция столбца.
     */
    public void setElement(int rowIndex, int columnIndex, Object element)
            throws ArrayIndexOutOfBoundsException;

    // add/insert columns

    /**
     * Добавляет виртуальный столбец в матрицу (не включая модели, координат в x/y,
     * ширины/высоты).
     */
    public void addColumn();
    /**
     * Добавляет виртуальный столбец после указанного в (не включая модели,
     * координат в x/y, ширины/высоты).
     * @param columnIndex позиция столбца.
     */
    public void addColumn(int columnIndex);
    /**
     * Вставляет виртуальный столбец в позиции columnIndex в матрице
     * (не включая модели, координат в x/y, ширины/высоты).
     * @param columnIndex позиция столбца.
     * @param elements вставляемый элемент.
     */
    public void insertColumn(int columnIndex, List elements);
    /**
     * Вставляет виртуальный столбец в позиции columnIndex в матрице
     * (не включая модели, координат в x/y, ширины/высоты).
     * @param columnIndex позиция столбца.
     * @param elements вставляемый элемент.
     */
    public void insertColumn(int columnIndex, Object[] elements);

    // set/get column elements

    /**
     * Замещает существующие элементы (x, ..) по указанной позиции
     * (не включая модели, координат в x/y, ширины/высоты).
     * @param columnIndex позиция столбца.
     * @param elements вставляемый элемент.
     */
    public void setColumn(int columnIndex, List elements)
            throws ArrayIndexOutOfBoundsException;
    /**
     * Замещает существующие элементы (x, ..) по указанной позиции
     * (не включая модели, координат в x/y, ширины/высоты).
     * @param columnIndex позиция столбца.
     * @param elements вставляемый элемент.
     */
    public void setColumn(int columnIndex, Object[] elements)
            throws ArrayIndexOutOfBoundsException;
    /**
     * Возвращает столбец в указанной позиции.
     * @param columnIndex позиция столбца.
     */
    public List getColumn(int columnIndex)
            throws ArrayIndexOutOfBoundsException;
    /**
     * This is the array form of getColumn(int). A column outside 0..columns()-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object[] getColumnArray(int columnIndex)
            throws ArrayIndexOutOfBoundsException;

    // remove columns

    /**
     * Удаляет виртуальный столбец в позиции columnIndex
     * (не включая модели, координат в x/y, ширины/высоты).
     * @param columnIndex позиция удаляемого элемента.
     */
    public List removeColumn(int columnIndex)
            throws ArrayIndexOutOfBoundsException;
    /**
     * This is the array form of removeColumn(int), with the same index range.
     */
    public Object[] removeColumnArray(int columnIndex)
            throws ArrayIndexOutOfBoundsException;

    // events

    /**
     * Регистрирует приемник событий
     */
    public void addMatrixChangeListener(IMatrixChangeListener listener);
    /**
     * Отписывает приемник событий
     */
    public void removeMatrixChangeListener(IMatrixChangeListener listener);
}
