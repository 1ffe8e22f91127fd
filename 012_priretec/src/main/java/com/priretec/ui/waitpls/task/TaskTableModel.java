/*
 * Two-column table model over a list of tasks, showing each task's info and state name. It listens
 * to every task in the list, so a state or failure change fired by a task repaints just that
 * task's row.
 */
package com.priretec.ui.waitpls.task;

import com.priretec.ui.table.IToolTipedTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Модель таблицы с информацией о заданиях. Регистрируется как обработчик измения состояния
 * заданий и в случае какого-либо изменения запрашивает перерисовку соответсвующей строки таблицы.
 *
 */
public class TaskTableModel extends AbstractTableModel implements IToolTipedTableModel, PropertyChangeListener
{
    static final int NAME       = 0;
    static final int STATE      = 1;

    static final int FIELD_COUNT = 2;

    /**
     * colClasses, colNames and colTips are indexed by the column constants and hold FIELD_COUNT
     * entries each.
     */
    private static Class[] colClasses = {String.class, String.class};

    private static String[] colNames = { "Задача", "Состояние"};
    private static String[] colTips  = { "Задача", "Состояние"};

    protected List list;

    public TaskTableModel()
    {
    }

    public TaskTableModel(List list)
    {
        setData(list);
    }

    public void setData(List _list)
    {
        // Listeners are removed from the old list's tasks before the switch, so a replaced queue
        // no longer triggers row updates; a null list gives an empty table.
        if (list != null) {
            Iterator it = list.iterator();
            while(it.hasNext()) ((Task)it.next()).removePropertyChangeListener(this);
        }
        list = _list;
        if (list != null) {
            Iterator it = list.iterator();
            while(it.hasNext()) ((Task)it.next()).addPropertyChangeListener(this);
        }
        fireTableDataChanged();
    }

    // Ф-ция обработки изменения состояния заданий.
    public void propertyChange(PropertyChangeEvent evt)
    {
        // indexOf finds the row through equals, which Task does not override; an event from a task
        // no longer in the list is ignored.
        int row = list.indexOf(evt.getSource());
        if (row >= 0) fireTableRowsUpdated(row, row);
    }

    public int getRowCount()
    {
        return (list != null) ? list.size() : 0;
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

    public Object getValueAt(int row, int column)
    {
        if (list == null) return null;
        Task task = (Task)list.get(row);
        switch (column)
        {
            case NAME   : return task.toString();
            case STATE  : return task.getStateName();
            default     : return null;
        }
    }

}
