package com.priretec.util.matrix;

/**
 * Набор констант
 */
public interface IMatrixConstant {
    /**
     * A type packs a source in the high nibble and an event kind in the low nibble. Example:
     * ROW_INSERTED = 0x10 | 0x03 = 0x13.
     */
    public static final int SOURCE_MASK = 0xF0;
    public static final int EVENT_MASK  = 0x0F;

    /**
     * CELL_SOURCE is zero, so a cell type equals its bare event kind. For example, CELL_CHANGED ==
     * EVENT_CHANGE == 0x02.
     */
    public static final int CELL_SOURCE  = 0x00;
    public static final int ROW_SOURCE   = 0x10;
    public static final int COLUMN_SOURCE= 0x20;
    public static final int MATRIX_SOURCE= 0x30;

    /**
     * Event kinds must stay below 0x10 so they never spill into the source nibble.
     */
    public static final int EVENT_CREATE  = 0x01;
    public static final int EVENT_CHANGE  = 0x02;
    public static final int EVENT_INSERT  = 0x03;
    public static final int EVENT_REMOVE  = 0x04;
    public static final int EVENT_MOVE    = 0x05;
    public static final int EVENT_CLEAR   = 0x06;

    /** Событие, когда создана вся матрица */
    public static final int MATRIX_CREATED = MATRIX_SOURCE | EVENT_CREATE;
    /** Событие, когда изменена вся матрица */
    public static final int MATRIX_CHANGED = MATRIX_SOURCE | EVENT_CHANGE;
    /** Событие, когда удалена (очищена) вся матрица */
    public static final int MATRIX_CLEARED = MATRIX_SOURCE | EVENT_CLEAR;

    /** Событие, когда изменена ячейка в  {@link IRowArray}/{@link IColumnArray} */
    public static final int CELL_CHANGED = CELL_SOURCE   | EVENT_CHANGE;
    /** Событие, когда удалена ячейка в {@link IRowArray}/{@link IColumnArray} */
    public static final int CELL_CLEAR   = CELL_SOURCE   | EVENT_CLEAR;

    /** Событие, когда создана строка в {@link IRowArray} */
    public static final int ROW_CREATE   = ROW_SOURCE    | EVENT_CREATE;
    /** Событие, когда изменена строка в {@link IRowArray} */
    public static final int ROW_CHANGED  = ROW_SOURCE    | EVENT_CHANGE;
    /** Событие, когда вставлена строка в {@link IRowArray} */
    public static final int ROW_INSERTED = ROW_SOURCE    | EVENT_INSERT;
    /** Событие, когда удалена строка из {@link IRowArray} */
    public static final int ROW_REMOVED  = ROW_SOURCE    | EVENT_REMOVE;
    /** Событие, когда перемещена строка в {@link IRowArray} */
    public static final int ROW_MOVED    = ROW_SOURCE    | EVENT_MOVE;
    /** Событие, когда из {@link IRowArray} удалены все строки */
    public static final int ROW_CLEAR    = ROW_SOURCE    | EVENT_CLEAR;

    /** Событие, когда создана колонка в {@link IColumnArray} */
    public static final int COLUMN_CREATE   = COLUMN_SOURCE | EVENT_CREATE;
    /** Событие, когда изменена колонка в {@link IColumnArray} */
    public static final int COLUMN_CHANGED  = COLUMN_SOURCE | EVENT_CHANGE;
    /** Событие, когда вставлена колонка в {@link IColumnArray} */
    public static final int COLUMN_INSERTED = COLUMN_SOURCE | EVENT_INSERT;
    /** Событие, когда удалена колонка из {@link IColumnArray} */
    public static final int COLUMN_REMOVED  = COLUMN_SOURCE | EVENT_REMOVE;
    /** Событие, когда перемещена колонка в {@link IColumnArray} */
    public static final int COLUMN_MOVED    = COLUMN_SOURCE | EVENT_MOVE;
    /** Событие, когда из {@link IColumnArray} удалены все колонки */
    public static final int COLUMN_CLEAR    = COLUMN_SOURCE | EVENT_CLEAR;
}
