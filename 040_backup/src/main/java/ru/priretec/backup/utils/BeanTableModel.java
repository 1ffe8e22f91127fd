/*
 * Supplies a read-only, single-column Swing table model over a list of dictionary Table objects,
 * showing each one's display name. setData swaps in a new row Vector and notifies listeners.
 * getValueAt reads rows by index and casts each one to Table, so every element must be a Table or
 * null.
 */
package ru.priretec.backup.utils;

import com.priretec.dictionary.model.Table;
import com.priretec.ui.table.ExtendedTableModel;
import com.priretec.ui.table.IToolTipedTableModel;

import java.util.List;
import java.util.Vector;

/**
 * Used to show a list of dictionary tables
 * Used table columns:
 *   LABEL - to show displayName of a table
 */
public class BeanTableModel extends ExtendedTableModel implements IToolTipedTableModel
{
    /* column indexes */
    static final int LABEL = 0;

    private static Class[] colClasses = {
        String.class};

    private static String[] colNames = {"Наименование"};

    private static String[] colTips = {"Наименование справочника"};

    /**
     * Copies the list into a fresh Vector, so later changes to the caller's list do not reach the
     * table.
     */
    public void setData(List list)
    {
        rows = new Vector(list);
        fireTableDataChanged();
    }

    /**
     * Hands back the model's own row Vector, not a copy.
     */
    public List getData()
    {
        return rows;
    }

    public int getColumnCount()
    {
        return 1;
    }

    public Class getColumnClass(int column)
    {
        return colClasses[column];
    }

    public String getColumnName(int column)
    {
        return colNames[column];
    }

    public String getColumnToolTip(int column)
    {
        return colTips[column];
    }

   public Object getValueAt(int row, int column)
    {
        if (rows == null)
            return null;

        Table table = (Table)rows.elementAt(row);

        if (table == null)
            return null;

        switch (column) {
        case LABEL:
            /* Should return displayName */
            return table.getDisplayName();
        default:
            return null;
        }
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
}
