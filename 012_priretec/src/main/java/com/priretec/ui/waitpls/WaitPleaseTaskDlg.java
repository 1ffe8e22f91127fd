/*
 * Runs a list of labelled tasks one after another on a separate thread while a modal dialog shows
 * a fixed message and the label of the current task. Callers add tasks with addTask and then call
 * start, which queues StartAction on the event thread and blocks in the modal setVisible.
 * StartAction starts WorkThread, which walks the task list in the order tasks were added. For each
 * task it posts the label update to the event thread, runs the task and records the outcome in its
 * TaskRecord. When the list is done, StopAction hides and disposes the dialog.
 */
package com.priretec.ui.waitpls;

import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.waitpls.task.TaskFailed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Представляет диалог ожидания процесса.
 * Позволяет отображать стандартные для {@link WaitPleaseDlg} сообщения и
 * также сообщения о процессе выполнения конкретных задач.
 *
 */
public class WaitPleaseTaskDlg extends StateableJDlg
{
	private static final String DEFAUL_HELP_ID="com.priretec.ui.waitpls.WaitPleaseTaskDlg.helpID";

    private JLabel msgLabel;
    private JLabel taskLabel;

    /**
     * Конструктор.
     *
     * @param parent диалог владелец диалога.
     * @param title заголовок.
     * @param msg сообщение.
     */
    public WaitPleaseTaskDlg( Dialog parent, String title, String msg )
    {
        super( parent, title, true );
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
        init( msg );
        pack();
        setLocationRelativeTo( parent );
        setHelpID( DEFAUL_HELP_ID );
    }

    /**
     * Конструктор.
     *
     * @param parent фрэйм владелец диалога.
     * @param title заголовок.
     * @param msg сообщение.
     */
    public WaitPleaseTaskDlg( Frame parent, String title, String msg )
    {
        super( parent, title, true );
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
        init( msg );
        pack();
        setLocationRelativeTo( parent );
        setHelpID( DEFAUL_HELP_ID );
    }

    private void init( String msg )
    {
        Container cnt = getContentPane();
        JPanel mainPanel = new JPanel( new BorderLayout() );
        mainPanel.setBorder( BorderFactory.createEmptyBorder( 20, 20, 20, 20 ) );
        msgLabel = new JLabel( msg, JLabel.CENTER );
        mainPanel.add( msgLabel, BorderLayout.CENTER );
        // Placeholder text shown until WorkThread posts the first task label.
        taskLabel = new JLabel( "...", JLabel.CENTER );
        mainPanel.add( taskLabel, BorderLayout.SOUTH );
        cnt.add( mainPanel, BorderLayout.CENTER );
    }

    /**
     * Filled by addTask and read by WorkThread, so tasks run in the order they were added.
     */
    private Vector taskList = new Vector();

    /**
     * Holds one task, its label and its outcome. completed is set after a normal return; failed
     * and failReason are set after an exception.
     */
    static class TaskRecord
    {
        TaskRecord( Runnable taskIn, String labelIn )
        {
            task  = taskIn;
            label = labelIn;
        }

        Runnable task;
        String   label;
        boolean  completed;
        boolean  failed;
        java.lang.Throwable  failReason;
    }

    class WorkThread extends java.lang.Thread
    {
        WorkThread()
        {
            super( "WorkThread" );
        }

        public void run()
        {
            try
            {
                for ( Enumeration e = taskList.elements(); e.hasMoreElements(); )
                {
                    TaskRecord tr = (TaskRecord) e.nextElement();

                    try
                    {
                        final String label = tr.label;
                        // The label update is posted to the event thread because the task itself
                        // runs on this worker thread. The label is copied into a final local so
                        // the anonymous Runnable can read it.
                        SwingUtilities.invokeLater( new Runnable()
                        {
                            public void run()
                            {
                                taskLabel.setText( label );
                            }
                        } );
                        tr.task.run();
                        tr.completed = true;
                    }
                    catch ( TaskFailed ex )
                    {
                        tr.failed    = true;
                        tr.failReason = ex.getCause();
                        MsgBox.showErrorMessage( WaitPleaseTaskDlg.this, "Ошибка:", ex.getCause() );
                    }
                    catch ( Throwable ex )
                    {
                        tr.failed    = true;
                        tr.failReason = ex;
                        MsgBox.showErrorMessage( WaitPleaseTaskDlg.this, "Ошибка:", ex );
                    }
                }
            }
            finally
            {
                // Placed in the finally block so the dialog closes and start returns even if the
                // loop itself throws. With an empty task list the dialog closes at once.
                SwingUtilities.invokeLater( new StopAction() );
            }
        }
    }

    class StartAction implements Runnable
    {
        public void run()
        {
            // Work runs on a new thread so the event thread stays free to repaint the dialog and
            // apply the label updates.
            new WorkThread().start();
        }
    }

    class StopAction implements Runnable
    {
        public void run()
        {
            WaitPleaseTaskDlg.this.setVisible( false );
            WaitPleaseTaskDlg.this.dispose();
        }
    }

    /**
     * Добавляет задачу, которая в последствии выполниться блоком
     * методом {@link #start}.
     *
     * @param task выполняемая конкретная задача.
     * @param label название задачи.
     */
    public void addTask( Runnable task, String label )
    {
        taskList.addElement( new TaskRecord( task, label ) );
    }

    /**
     * Все добавленные методом {@link #addTask} задачи выполняются в
     * отдельном потоке. Поток блокирует дальнейшее выполнение бросальше
     * и отображает диалог.
     */
    public void start()
    {
        // Queued before setVisible because the modal call blocks until StopAction hides the
        // dialog.
        SwingUtilities.invokeLater( new StartAction() );
        setVisible( true );
    }
}
