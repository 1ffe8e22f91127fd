/*
 * Adapts a CheckGroup to a two-column Swing table: a read-only description column and an editable
 * Boolean "use" column. The row count comes from the group's check count, and each row's object
 * comes from getObjectAt, which may be a Check or a nested CheckGroup. The class, name, tooltip
 * and editability of each column live in static arrays indexed by the column constants. With no
 * group set, the table has no rows and value lookups return null or false.
 */
package com.priretec.courier.proc.check;

import com.priretec.ui.table.IToolTipedTableModel;

import javax.swing.table.AbstractTableModel;

public class CheckGroupTableModel extends AbstractTableModel implements IToolTipedTableModel
{
    /**
     * These are column indices. FIELD_COUNT sizes every static array, so a new column needs a
     * constant below FIELD_COUNT and an entry in each array.
     */
    static final int
        CG_DESC    = 0,
        CG_ENABLED = 1,
        FIELD_COUNT= 2;

    private static Class[] colClasses;
    private static String[] colNames;
    private static String[] colTips;
    private static boolean[] colEditable;
    static
    {
        colClasses = new Class[FIELD_COUNT];
        colClasses[CG_DESC ] = String.class;
        colClasses[CG_ENABLED] = Boolean.class;

        colNames = new String[FIELD_COUNT];
        colNames[CG_DESC] = "Проверка";
        colNames[CG_ENABLED] = "Использовать";

        colTips = new String[FIELD_COUNT];
        colTips[CG_DESC] = "Наименование проверки";
        colTips[CG_ENABLED] = "Использовать";

        colEditable = new boolean[FIELD_COUNT];
        colEditable[CG_DESC] = false;
        colEditable[CG_ENABLED] = true;
    }

    private CheckGroup cgroup;

    public CheckGroupTableModel()
    {
        this(null);
    }

    /**
     * The group may be null. Unlike setCheckGroup, this constructor fires no table event.
     */
    public CheckGroupTableModel(CheckGroup g)
    {
        cgroup = g;
    }
    public void setCheckGroup(CheckGroup g)
    {
        cgroup = g;
        // A structure change makes attached tables re-read the column count and every row.
        fireTableStructureChanged();
    }

    //-- interface TableModel
    public int getRowCount()
    {
        return cgroup!=null ? cgroup.getCheckCount() : 0;
    }
    public int getColumnCount()
    {
        return FIELD_COUNT;
    }
    public Class getColumnClass(int column)
    {
        return colClasses[column];
    }
    public String getColumnName(int column)
    {
        return colNames[column];
    }

    //-- interface IToolTipedTableModel
    public String getColumnToolTip(int column)
    {
        return colTips[column];
    }

    //-- interface TableModel
    public Object getValueAt(int row, int column)
    {
        if( cgroup==null )
            return null;

        Object obj= cgroup.getObjectAt( row );
        // Any row object that is not a Check is cast to CheckGroup. A nested group's enabled value
        // is derived as true only when it holds at least one check, so a group of 0 checks shows
        // unticked.
        String desc= obj instanceof Check ? ((Check)obj).getDesc() : ((CheckGroup)obj).getDesc();
        boolean enabled = obj instanceof Check ? ((Check)obj).isEnabled() : ((CheckGroup)obj).getCheckCount()>0;

        switch( column )
        {
        case CG_DESC:
            return desc;
        case CG_ENABLED:
            return new Boolean( enabled );
        }
        return null;
    }
    public boolean isCellEditable(int row, int column)
    {
        // Rows at or past the group's check count are never editable.
        if( cgroup==null || row>=cgroup.getCheckCount() )
            return false;

        Object obj= cgroup.getObjectAt( row );
        // A check with isCallAlways set cannot be unticked, even though its column is editable for
        // other checks.
        if( column==CG_ENABLED && obj instanceof Check && ((Check)obj).isCallAlways() )
            return false;
        return colEditable[column];
    }
    public void setValueAt(Object value, int row, int column)
    {
        if( cgroup==null )
            return;

        Object obj= cgroup.getObjectAt( row );
        // Only Check rows accept edits, so group rows keep their derived value. For the enabled
        // column the value must be a Boolean.
        if (!(obj instanceof Check)) {
            return;
        }
        switch( column )
        {
        case CG_ENABLED:
            ((Check)obj).setEnabled( ((Boolean)value).booleanValue() );
            break;
        }
    }

}
