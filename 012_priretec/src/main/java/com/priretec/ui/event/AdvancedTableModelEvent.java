/*
 * A TableModelEvent that also carries an extended type code and a column range. The static
 * factories construct an event with the extended code and then overwrite the inherited type, row
 * range and column through setSuper. Standard JTable listeners therefore see an ordinary update,
 * insert or delete, while listeners that know this class read getExtType. The start, stop and
 * update group markers are plain updates of row 0 across all columns.
 */
package com.priretec.ui.event;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * extension of TableModelEvent
 *
 */
public class  AdvancedTableModelEvent extends TableModelEvent {
    
    /**
     * Non-negative codes name a data change; NO_USE is what the column-range constructor records.
     */
    public static final int NO_USE = 0;         // default event ?
    public static final int ADD_COLUMN = 1;
    public static final int ROW_MOVE = 2;
    public static final int ROW_REMOVE = 3;
    public static final int ROW_CHANGE = 4;
    public static final int ROW_ADD = 5;
    public static final int CLEAR_ALL = 6;
    
    // special view command for updating
    public static final int START_GROUP_OPERATION = -1;
    public static final int STOP_GROUP_OPERATION = -2;
    public static final int UPDATE_GROUP_OPERATION = -3;
    
    /**
     * Holds one of the codes above; both column fields are -1 unless a constructor is given a
     * range.
     */
    protected int extType;
    protected int firstColumn;
    protected int lastColumn;

    /**
     * Constructs a <code>AdvancedTableModelEvent</code> with the
     * default group start type, for row 0.
     */
    public AdvancedTableModelEvent(TableModel model) {
        // -1 equals START_GROUP_OPERATION; both columns also become -1.
        this(model, -1);
    }

    /**
     * Constructs a <code>AdvancedTableModelEvent</code> with the
     * specified event type, for row 0.
     */
    public AdvancedTableModelEvent(TableModel model, int extType) {
        // A column range of -1, -1 means no columns were given.
        this(model, extType, -1, -1);
    }
    
    /**
     * Constructs a <code>AdvancedTableModelEvent</code> for row 0.
     * Special for column event.
     */
    public AdvancedTableModelEvent(TableModel model, int col1, int col2) {
        this(model, NO_USE, col1, col2);
    }
    
    /**
     * Constructs a <code>AdvancedTableModelEvent</code> with the
     * specified event type, for row 0. Special for column event.
     */
    public AdvancedTableModelEvent(TableModel model, int extType, int col1, int col2) {
        // The superclass sees an update of row 0 for all columns until a factory replaces those
        // fields.
        super(model, 0);
        this.extType = extType;
        this.firstColumn = col1;
        this.lastColumn = col2;
    }
    
    private AdvancedTableModelEvent(TableModel model, int firstRow, int lastRow, int column, int type) {
        super(model, firstRow, lastRow, column, type);
    }
    
    public int getFirstColumn() { return firstColumn; }
    
    public int getLastColumn() { return lastColumn; }
    
    public int getExtType() { return extType; }

    /**
     * Reported to ordinary listeners as an update of row 0 only.
     */
    public static final AdvancedTableModelEvent updateGroupOperations(TableModel model) {
        AdvancedTableModelEvent evt = new AdvancedTableModelEvent(model, UPDATE_GROUP_OPERATION);
        setSuper(evt, TableModelEvent.UPDATE);
        return evt;
    }
    
    public static final AdvancedTableModelEvent startGroupOperations(TableModel model) {
        AdvancedTableModelEvent evt = new AdvancedTableModelEvent(model, START_GROUP_OPERATION);
        setSuper(evt, TableModelEvent.UPDATE);
        return evt;
    }

    public static final AdvancedTableModelEvent stopGroupOperations(TableModel model) {
        AdvancedTableModelEvent evt = new AdvancedTableModelEvent(model, STOP_GROUP_OPERATION);
        setSuper(evt, TableModelEvent.UPDATE);
        return evt;
    }
    
    /**
     * The old index becomes firstRow and the new one lastRow, so a move from 7 to 2 gives firstRow
     * 7 and lastRow 2, a range that is not ascending.
     */
    public static final AdvancedTableModelEvent rowMoved(TableModel model, int oldIndex, int newIndex) {
        AdvancedTableModelEvent evt = new AdvancedTableModelEvent(model, ROW_MOVE);
        setSuper(evt, TableModelEvent.UPDATE, oldIndex, newIndex, TableModelEvent.ALL_COLUMNS);
        return evt;
    }
    
    /**
     * A single-row delete; an index of -1 is clamped to row 0.
     */
    public static final AdvancedTableModelEvent rowRemoved(TableModel model, int index) {
        AdvancedTableModelEvent evt = new AdvancedTableModelEvent(model, ROW_REMOVE);
        setSuper(evt, TableModelEvent.DELETE, index, index, TableModelEvent.ALL_COLUMNS);
        return evt;
    }

    /**
     * A single-row update of all columns for the given index.
     */
    public static final AdvancedTableModelEvent rowChanged(TableModel model, int index) {
        AdvancedTableModelEvent evt = new AdvancedTableModelEvent(model, ROW_CHANGE);
        setSuper(evt, TableModelEvent.UPDATE, index, index, TableModelEvent.ALL_COLUMNS);
        return evt;
    }
    
    /**
     * A single-row insert, so listeners add exactly one row at the index.
     */
    public static final AdvancedTableModelEvent rowAddeded(TableModel model, int index) {
        AdvancedTableModelEvent evt = new AdvancedTableModelEvent(model, ROW_ADD);
        setSuper(evt, TableModelEvent.INSERT, index, index, TableModelEvent.ALL_COLUMNS);
        return evt;
    }
    
    /**
     * Reported as an update, not a delete, over every row.
     */
    public static final AdvancedTableModelEvent dataCleared(TableModel model) {
        AdvancedTableModelEvent evt = new AdvancedTableModelEvent(model, CLEAR_ALL);
        // Rows 0 to Integer.MAX_VALUE tell listeners that all row data changed.
        setSuper(evt, TableModelEvent.UPDATE, 0, Integer.MAX_VALUE, TableModelEvent.ALL_COLUMNS);
        return evt;
    }
    
    /**
     * The short form always targets row 0 only, across all columns.
     */
    private static void setSuper(AdvancedTableModelEvent evt, int type) {
        setSuper(evt, type, 0, 0, TableModelEvent.ALL_COLUMNS);
    }
    
    // negative rows are clamped to 0
    private static void setSuper(AdvancedTableModelEvent evt, int _type, int _firstRow, int _lastRow, int _column) {
        // These are protected fields inherited from TableModelEvent, overwritten after
        // construction because the public constructors here always set an update of row 0.
        evt.type = _type;
        evt.column = _column;
        evt.firstRow = _firstRow < 0 ? 0 : _firstRow;
        evt.lastRow = _lastRow < 0 ? 0 : _lastRow;
    }
    
    
}
