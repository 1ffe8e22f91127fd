/*
 * Presents an array of FieldDesc objects as a six-column Swing table: the field name and label as
 * strings, then four boolean flags. setData loads the clone() result of each given descriptor into
 * the inherited rows vector and refreshes the whole table. setValueAt writes cell edits straight
 * into those stored objects, and getData hands the same objects back. The column constants index
 * the parallel arrays of column classes, headers and tooltips.
 */
package com.priretec.courier.admin.qref;

import com.priretec.qref.FieldDesc;
import com.priretec.ui.table.ExtendedTableModel;
import com.priretec.ui.table.IToolTipedTableModel;

import java.util.Vector;

public class FieldDescTableModel extends ExtendedTableModel implements IToolTipedTableModel
{
    /**
     * Column indices; each must match the position of its entry in colClasses, colNames and
     * colTips.
     */
    static final int NAME = 0;
    static final int LABEL = 1;
    static final int ISKEY = 2;
    static final int ISVIEW = 3;
    static final int EDITABLE = 4;
    final static int LIKESEARCH = 5;
    /**
     * Equals 6 only while LIKESEARCH stays the highest index.
     */
    static final int FIELD_COUNT = LIKESEARCH + 1;

    private static Class[] colClasses = { String.class, String.class, Boolean.class,
            Boolean.class, Boolean.class,Boolean.class };

    private static String[] colNames = { "Поле", "Наименование", "Ключевое", "Показывать",
            "Редактируемое","Нечеткий поиск" };
    private static String[] colTips = { "Поле", "Наименование", "Ключевое поле", "Показывать в таблице",
            "Редактируемое поле","Поиск на нечеткое совпадение" };

    /**
     * Builds a fresh Vector, so any previous rows are dropped; a null list throws at list.length.
     */
    public void setData(FieldDesc[] list)
    {
        rows = new Vector();
        for( int i=0;i<list.length;i++)
            rows.add(list[i].clone());

        fireTableDataChanged();
    }

    /**
     * Returns the stored row objects, not copies, so changing them later also changes the table's
     * data.
     */
    public FieldDesc[] getData()
    {
        FieldDesc[] list = new FieldDesc[rows.size()];
        for( int i=0;i<list.length;i++)
            list[i] = (FieldDesc) rows.elementAt(i);
        return list;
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

    public String getColumnToolTip(int column)
    {
        return colTips[column];
    }

    /**
     * Returns null before setData has run and for a null row. Flags are wrapped as Boolean to
     * match colClasses, and an unknown column also gives null.
     */
    public Object getValueAt(int row, int column)
    {
        if (rows == null)
        {
            return null;
        }

        FieldDesc fd = (FieldDesc) rows.elementAt(row);
        if (fd == null)
        {
            return null;
        }

        switch (column)
        {
        case NAME:
            return fd.getName();
        case LABEL:
            return fd.getLabel();
        case ISKEY:
            return new Boolean(fd.isKey());
        case ISVIEW:
            return new Boolean(fd.isView());
        case EDITABLE:
            return new Boolean(fd.isEditable());
        case LIKESEARCH:
        	return new Boolean(fd.isLikeSearch());
        }
        return null;
    }

    /**
     * Every column except the field name is editable, and rows past the end are not.
     */
    public boolean isCellEditable(int row, int column)
    {
        if ((rows == null) || (row >= rows.size()))
        {
            return false;
        }
        else
        {
            if (column == NAME)
                return false;
            else
                return true;
        }
    }

    /**
     * Casts value by column, so it must be a String for LABEL and a Boolean for the flags. A NAME
     * value is ignored, yet the cell update event still fires.
     */
    public void setValueAt(Object value, int row, int column)
    {
        if (rows == null)
        {
            return;
        }

        FieldDesc fd = (FieldDesc) rows.elementAt(row);
        if (fd == null)
        {
            return;
        }

        switch (column)
        {
        case LABEL:
            fd.setLabel((String) value);
            break;
        case ISKEY:
            fd.setKey((Boolean) value);
            break;
        case ISVIEW:
            fd.setView((Boolean) value);
            break;
        case EDITABLE:
            fd.setEditable((Boolean) value);
            break;
        case LIKESEARCH:
        	fd.setLikeSearch((Boolean) value);
        	break;
        }
        fireTableCellUpdated(row, column);
    }

}
