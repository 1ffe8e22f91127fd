/*
 * Panel that shows the current task's info, a second status line and a progress bar, and acts as
 * that task's progress indicator. Every display update goes through SwingUtilities.invokeLater, so
 * a task on a worker thread can call it while the components are changed only on the event
 * dispatch thread. Cancellation is a flag that the dialog sets and the worker polls.
 */
package com.priretec.ui.waitpls.task;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Показывает шкалу выполнения задания.
 *
 */
class TaskProgressView extends JPanel implements IProgressIndicator
{

    /**
     * Written by cancelTask on the event thread and read by the worker, hence volatile; nothing
     * clears it, so once it is set every later check reports cancellation.
     */
    private volatile boolean cancelled;
    private Runnable cancelAction;

    private Task task;

    private JLabel taskInfo;
    private JLabel stintInfo;
    private JProgressBar progress;

    TaskProgressView()
    {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        taskInfo = new JLabel("Подождите, пожалуйста...", JLabel.CENTER);
        stintInfo = new JLabel("", JLabel.CENTER);

        progress = new JProgressBar();
        progress.setPreferredSize(new Dimension(300, 20));
        progress.setStringPainted(true);

        JPanel msgPanel = new JPanel(new BorderLayout());
        msgPanel.add(taskInfo, BorderLayout.CENTER);
        msgPanel.add(stintInfo, BorderLayout.SOUTH);
        add(msgPanel, BorderLayout.CENTER);
        add(progress, BorderLayout.SOUTH);
    }

    void setTask(Task _task)
    {
        // The previous task is detached before the new one is attached; passing null blanks both
        // labels and leaves no task attached.
        if (task != null) task.setIndicator(null);
        task = _task;
        setTaskInfo((task == null) ? "" : task.getInfo());
        setProcessedInfo("");

        // Resets the bar to value 0 with maximum 1 until the task calls setSize itself.
        setSize(1);

        if (task != null) task.setIndicator(this);
    }

    public void setTaskInfo(String info)
    {
        SwingUtilities.invokeLater(new UpdateText(taskInfo, info));
    }

    public void setProcessedInfo(String info)
    {
        SwingUtilities.invokeLater(new UpdateText(stintInfo, info));
    }

    static class UpdateText implements Runnable
    {
        private String text;
        private JLabel label;

        UpdateText(JLabel _label, String _text)
        {
            label = _label;
            text = _text;
        }

        public void run()
        {
            label.setText(text);
        }
    }

    public void setSize(int size)
    {
        // A maximum of zero is replaced by 1, e.g. setSize(0) gives maximum 1, and the bar
        // restarts at 0.
        final int max = (size == 0 ? 1 : size);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                progress.setValue(0);
                progress.setMaximum(max);
            }
        });
    }

    public void setProgress(int current)
    {
        SwingUtilities.invokeLater(new UpdateProgress(current));
    }

    class UpdateProgress implements Runnable
    {
        private int value;

        UpdateProgress(int _value)
        {
            value = _value;
        }

        public void run()
        {
            progress.setValue(value);
        }
    }


    public boolean isCancelled()
    {
        return cancelled;
    }

    public void checkCancelled() throws TaskCancelled
    {
        if (cancelled) throw new TaskCancelled();
    }

    public void setCancelAction(Runnable action)
    {
        cancelAction = action;
    }

    /**
     * The flag is set before the optional callback runs, so the worker sees the cancellation even
     * if the callback throws.
     */
    public void cancelTask()
    {
        cancelled = true;
        if (cancelAction != null) cancelAction.run();
    }

    public Component getParentComponent()
    {
        return this;
    }
}
