/*
 * Details panel with two tabs: a table of all queued tasks with their states, and a list of failed
 * tasks with their errors. The dialog gives it the queue once and then adds failures one by one on
 * the event thread; only the table's layout is saved and restored.
 */
package com.priretec.ui.waitpls.task;

import com.priretec.ui.IStateable;
import com.priretec.ui.table.StateableJTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Показывает прогресс выполнения очереди заданий (TaskQueue).
 *
 */
class TaskQueueProgressView extends JPanel implements IStateable
{
    private static final int DEFAULT_WIDTH = 450;
    private static final int DEFAULT_HEIGHT = 200;

    /**
     * Must match the order of the addTab calls below, where the error list is the second tab.
     */
    private static final int ERROR_TAB_INDEX = 1;

    private TaskTableModel taskTableModel;
    private StateableJTable taskTableView;
    private ErrorListModel errorList = new ErrorListModel();
    private JTabbedPane tabbedPane;

    TaskQueueProgressView() {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        taskTableModel = new TaskTableModel();
        taskTableView = new StateableJTable(taskTableModel);
        // Sets only the preferred viewport size, 450 by 200, which the dialog's pack() uses.
        taskTableView.setPreferredScrollableViewportSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));

        JList errorListView = new JList(errorList);

        tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Задачи" , new JScrollPane(taskTableView));
        tabbedPane.addTab("Ошибки" , new JScrollPane(errorListView));

        add(tabbedPane, BorderLayout.CENTER);

    }

    void setTaskQueue(List taskQueue)
    {
        taskTableModel.setData(taskQueue);
    }

    void taskFailed(Task task)
    {
        errorList.addFailingTask(task);
    }

    void toggleErrorView()
    {
        tabbedPane.setSelectedIndex(ERROR_TAB_INDEX);
    }

    public void saveState ( Properties prop , String part )
    {
        // Keys nest under part; for example, the dialog's part dlg gives
        // dlg.taskQueueView.TaskTableView for the table.
        taskTableView.saveState(prop, part + ".TaskTableView");
    }

    public void restoreState ( Properties prop , String part )
    {
        taskTableView.restoreState(prop, part + ".TaskTableView");
    }

}
