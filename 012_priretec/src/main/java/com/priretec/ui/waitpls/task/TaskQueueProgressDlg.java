/*
 * Modal dialog that runs a list of tasks one after another on a worker thread, showing the current
 * task, a Stop button and an optional details panel. processQueue queues an event that starts
 * WorkThread, then blocks on the dialog; the worker updates task states and posts failures back to
 * the event thread. If every task completes, the dialog closes itself; otherwise it stays open
 * with a message, the error tab selected and Close enabled. isAllFine then tells the caller
 * whether everything succeeded.
 */
package com.priretec.ui.waitpls.task;

import com.priretec.ui.AdvancedToolBar;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.action.IconAction;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Диалог "Подождите, пожалуйста", демонстрирующий процесс прогресс выполнения очереди заданий (TaskQueue).
 *
 */
public class TaskQueueProgressDlg extends StateableJDlg
{
    private static final String DEFAUL_HELP_ID = "com.priretec.ui.waitpls.task.TaskQueueProgressDlg.helpID";
    private List taskQueue;
    private TaskProgressView taskView;
    private boolean detailsShowed;
    private TaskQueueProgressView taskQueueView;

    private IconAction closeAction = new CloseAction();
    private IconAction cancelAction = new CancelAction();
    private IconAction detailsAction = new DetailsAction();

    /**
     * Set true when the worker starts, and cleared by any cancellation or failure; read through
     * isAllFine after the dialog closes.
     */
    private boolean allFine;

    static final String SHOW_DETAILS = "Подробности >>";
    static final String HIDE_DETAILS = "<< Подробности";

    public TaskQueueProgressDlg(Dialog parent, String title)
    {
        super(parent, title, true);
        init();
        pack();
        setLocationRelativeTo(parent);
        setHelpID(DEFAUL_HELP_ID);
    }

    public TaskQueueProgressDlg(Frame parent, String title)
    {
        super(parent, title, true);
        init();
        pack();
        setLocationRelativeTo(parent);
        setHelpID(DEFAUL_HELP_ID);
    }

    private void init()
    {
        // The window's close box does nothing; closeWindow closes the dialog only after the Close
        // action has been enabled at the end of an unsuccessful run.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        taskView = new TaskProgressView();
        taskQueueView = new TaskQueueProgressView();

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(taskView, BorderLayout.CENTER);
        panel.add(createToolBar(), BorderLayout.EAST);

        getContentPane().add(panel, BorderLayout.NORTH);
    }

    AdvancedToolBar createToolBar()
    {
        AdvancedToolBar bar = new AdvancedToolBar(JToolBar.VERTICAL);
        bar.setFloatable(false);
        bar.putClientProperty("JToolBar.isRollover", Boolean.FALSE);
        bar.add(closeAction);
        bar.add(cancelAction);
        bar.add(detailsAction);

        return bar;
    }


    class CloseAction extends IconAction
    {
        CloseAction()
        {
            super("Закрыть", "Закрыть окно");
            // Disabled while the queue runs; the worker enables it only when the run ends with a
            // failure or cancellation.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent evt)
        {
            setVisible(false);
            dispose();
        }
    }

    class CancelAction extends IconAction
    {
        CancelAction()
        {
            super("Остановить", "Остановить выполнение");

        }

        public void actionPerformed(ActionEvent evt)
        {
            // Only sets the shared cancel flag; the worker checks the flag before each task.
            taskView.cancelTask();
        }
    }

    class DetailsAction extends IconAction
    {
        DetailsAction()
        {
            super(SHOW_DETAILS, "Отображение подробностей");
        }

        public void actionPerformed(ActionEvent evt)
        {
            setDetailsShowed(!detailsShowed);
        }
    }

    void setDetailsShowed(boolean detailsShowed)
    {
        // Nothing happens when the requested state equals the current one, so restoreState can
        // call this freely; pack() resizes the dialog to add or drop the panel.
        if (this.detailsShowed != detailsShowed) {
            if (this.detailsShowed) {
                getContentPane().remove(taskQueueView);
                detailsAction.putValue(IconAction.NAME, SHOW_DETAILS);
            }
            else {
                getContentPane().add(taskQueueView, BorderLayout.CENTER);
                detailsAction.putValue(IconAction.NAME, HIDE_DETAILS);
            }
            this.detailsShowed = detailsShowed;
            pack();
        }
    }


    class TaskFailedInform implements Runnable
    {
        private Task task;

        TaskFailedInform(Task task)
        {
            this.task = task;
        }

        public void run()
        {
            taskQueueView.taskFailed(task);
        }
    }

    class WorkThread extends Thread
    {
        WorkThread() {
            super("WorkThread");
        };

        public void run()
        {
            // cancelState records a TaskCancelled thrown by a task, and taskView.isCancelled()
            // records the Stop button; either one marks every remaining task CANCELLED without
            // running it.
            boolean cancelState = false;
            allFine = true;
            String errormsg = "При выполнении заданий произошли ошибки.";
            try
            {
                Iterator it = taskQueue.iterator();
                while(it.hasNext())
                {
                    Task task = (Task)it.next();
                    if (cancelState || taskView.isCancelled()) {
                        task.setState(Task.CANCELLED);
                        continue;
                    }

                    try
                    {
                        // The task is attached to the view before it becomes RUNNING, so its
                        // progress calls reach this dialog.
                        taskView.setTask(task);

                        task.setState(Task.RUNNING);
                        task.run();
                        task.setState(Task.COMPLETED);
                    }
                    catch(TaskCancelled ex)
                    {
                        allFine = false;
                        task.setState(Task.CANCELLED);
                        errormsg = ex.getMessage();
                        cancelState = true;
                    }
                    catch(TaskFailed ex)
                    {
                        // TaskFailed only wraps the real error, so the cause is logged and stored;
                        // a wrapped IOException, for example, shows in the error list instead of
                        // the wrapper.
                        Msg.logStackTrace(ex.getCause());
                        allFine = false;
                        task.setState(Task.FAILED);
                        // The description is set before the error-list update is posted, because
                        // the list item reads it.
                        task.setFailDescription(ex.getCause());
                        SwingUtilities.invokeLater(new TaskFailedInform(task));
                    }
                    catch(Throwable ex)
                    {
                        Msg.logStackTrace(ex);
                        allFine = false;
                        task.setState(Task.FAILED);
                        task.setFailDescription(ex);
                        SwingUtilities.invokeLater(new TaskFailedInform(task));
                    }
                }
                taskView.setTask(null);
            }
            finally
            {
                // A Stop pressed during the last task may never raise TaskCancelled, so the flag
                // is checked again, and its message replaces any failure message.
                if (taskView.isCancelled()) {
                    allFine = false;
                    errormsg = new TaskCancelled().getMessage();
                }
                // On success the dialog is closed on the event thread, which lets the modal
                // setVisible in processQueue return.
                if (allFine) {
                    SwingUtilities.invokeLater(new StopAction());
                }
                else
                {
                    final String msg = errormsg;
                    // On failure the dialog stays open: the message replaces the task info, Close
                    // is enabled, Stop is disabled and the error tab is selected.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            taskView.setTaskInfo(msg);
                            closeAction.setEnabled(true);
                            cancelAction.setEnabled(false);
                            taskQueueView.toggleErrorView();
                        }
                    });

                }
            }
        }
    }

    class StartAction implements Runnable
    {
        public void run()
        {
            new WorkThread().start();
        }
    }


    class StopAction implements Runnable
    {
        public void run()
        {
            setVisible(false);
            dispose();
        }
    }

    /**
     * Expects a list of Task objects. The start event is queued before setVisible blocks on this
     * modal dialog, so this call returns only after the dialog is closed.
     */
    public void processQueue(List taskQueue)
    {
        this.taskQueue = taskQueue;
        taskQueueView.setTaskQueue(this.taskQueue);
        SwingUtilities.invokeLater(new StartAction());
        setVisible(true);
    }


    public boolean isAllFine()
    {
        return allFine;
    }

    public void saveState(Properties prop, String part)
    {
        taskQueueView.saveState(prop, part + ".taskQueueView");
        // Stored as the string true or false; for example, part dlg gives the key
        // dlg.DetailsShowed, and a missing key restores as hidden.
        prop.put(part + ".DetailsShowed", "" + detailsShowed);
        super.saveState(prop, part);
    }

    public void restoreState(Properties prop, String part)
    {
        taskQueueView.restoreState(prop, part + ".taskQueueView");
        boolean show = ConfigProp.getProperty(prop, part + ".DetailsShowed", false);
        setDetailsShowed(show);
        super.restoreState(prop, part);
    }

    public void closeWindow()
    {
        if (closeAction.isEnabled()) {
            setVisible(false);
            dispose();
        }
    }


}
