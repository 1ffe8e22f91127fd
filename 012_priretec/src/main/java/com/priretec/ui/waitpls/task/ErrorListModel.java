/*
 * Holds failed tasks in the order they were reported and shows each as a two-line HTML list item:
 * the task's info, then its failure description's toString.
 */
package com.priretec.ui.waitpls.task;

import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * Модель списка с информацией об ошибках.
 *
 */
class ErrorListModel extends AbstractListModel
{
    private Vector listData = new Vector();

    public ErrorListModel() {}

    public int getSize()
    {
        return listData.size();
    }

    public Object getElementAt(int i)
    {
        Task task = (Task)listData.elementAt(i);
        Throwable reason = task.getFailDescription();
        String msg = reason.toString();
        return "<html>" + task + ":<br>" + msg;
    }

    void addFailingTask(Task task)
    {
        int index = listData.size();
        listData.addElement(task);
        // The new task's index is the old size, so exactly one interval [n, n] is announced.
        fireIntervalAdded(this, index, index);
    }

}
