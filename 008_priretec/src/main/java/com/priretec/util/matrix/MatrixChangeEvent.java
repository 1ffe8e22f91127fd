package com.priretec.util.matrix;

import java.util.EventObject;

/**
 * События в {@link IRowArray} и {@link IColumnArray}.
 */
public class MatrixChangeEvent extends EventObject implements IMatrixConstant {
    /**
     * When only a source is given, the type defaults to MATRIX_CHANGED.
     */
    int changeType = MATRIX_CHANGED;
    /**
     * -1 means no index. Matrix-wide events keep both at -1.
     */
    int index1 = -1;
    int index2 = -1;

    /**
     * Создает событие.
     * @param src объект источник (неизменный).
     */
    public MatrixChangeEvent(Object src) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(src);
    }

    /**
     * Создает событие с указанием типа {@link IMatrixConstant},
     * @param src объект источник (неизменный).
     * @param type тип события (неизменный).
     */
    public MatrixChangeEvent(Object src, int type) {
        this(src);
        changeType = type;
    }

    /**
     * Создает событие с указанием типа {@link IMatrixConstant},
     * диапазона строк/столбцов.
     * @param src объект источник (неизменный).
     * @param type тип события (неизменный).
     * @param firstIndex первый индекс.
     * @param lastIndex последний индекс.
     */
    public MatrixChangeEvent(Object src, int type, int firstIndex, int lastIndex) {
        this(src);
        changeType = type;
        index1 = firstIndex;
        index2 = lastIndex;
    }

    /**
     * Возвращает тип события в MatrixChangeEvent
     */
    public int getType() {
        return changeType;
    }

    /**
     * Возвращает первый индекс в диапазоне строк/столбцов
     */
    public int getFirstIndex() {
        return index1;
    }

    /**
     * Возвращает последний индекс в диапазоне строк/столбцов
     */
    public int getLastIndex() {
        return index2;
    }

    /**
     * Возвращает номер строки
     */
    public int getRowIndex() {
        // Cell events keep the row in index1 and the column in index2, so these getters share
        // fields with getFirstIndex and getLastIndex.
        return index1;
    }

    /**
     * Возвращает номер колонки
     */
    public int getColumnIndex() {
        return index2;
    }

    /**
     * Возвращает тип события на основании эвента
     */
    public int getEventType() {
        return changeType & EVENT_MASK;
    }

    /**
     * Возвращает источник события
     */
    public int getSourceEvent() {
        return changeType & SOURCE_MASK;
    }

    /**
     * Factory method matrixRemoved.
     */
    public static MatrixChangeEvent matrixRemoved(Object src) {
        return new MatrixChangeEvent(src, MATRIX_CLEARED, -1, -1);
    }

    /**
     * Factory method cellChanged.
     */
    public static MatrixChangeEvent cellChanged(Object src, int row, int col) {
        // Example: cellChanged(src, 2, 5) gives type 0x02, row 2 and column 5.
        return new MatrixChangeEvent(src, CELL_CHANGED, row, col);
    }

    /**
     * Factory method rowAddeded.
     */
    public static MatrixChangeEvent rowAddeded(Object src, int row) {
        // A single row is a range of one, so the first and last index are both row.
        return new MatrixChangeEvent(src, ROW_INSERTED, row, row);
    }

    /**
     * Factory method rowChanged.
     */
    public static MatrixChangeEvent rowChanged(Object src, int row) {
        return new MatrixChangeEvent(src, ROW_CHANGED, row, row);
    }

    /**
     * Factory method rowRemoved.
     */
    public static MatrixChangeEvent rowRemoved(Object src, int row) {
        return new MatrixChangeEvent(src, ROW_REMOVED, row, row);
    }

    /**
     * Factory method columnAddeded.
     */
    public static MatrixChangeEvent columnAddeded(Object src, int row) {
        // The row parameter carries a column index here and in the two factories below.
        return new MatrixChangeEvent(src, COLUMN_INSERTED, row, row);
    }

    /**
     * Factory method columnChanged.
     */
    public static MatrixChangeEvent columnChanged(Object src, int row) {
        return new MatrixChangeEvent(src, COLUMN_CHANGED, row, row);
    }

    /**
     * Factory method columnRemoved.
     */
    public static MatrixChangeEvent columnRemoved(Object src, int row) {
        return new MatrixChangeEvent(src, COLUMN_REMOVED, row, row);
    }
}
