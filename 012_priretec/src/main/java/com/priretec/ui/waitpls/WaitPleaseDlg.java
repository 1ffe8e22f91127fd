/*
 * Shows a modal wait dialog with one or several message lines while a piece of work runs, and
 * closes it when the work ends. runWork queues a StartAction through SwingWorkerExecutor and then
 * makes the dialog visible. Because the dialog is modal, that call blocks until StopAction hides
 * it. StartAction shows a wait cursor, runs the work and reports any throwable in an error box. In
 * every case it then queues StopAction, which hides and disposes the dialog.
 */
package com.priretec.ui.waitpls;

import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.SwingWorkerExecutor;
import com.priretec.ui.waitpls.task.TaskFailed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Представляет диалог ожидания процесса.
 * 
 *
 */
public class WaitPleaseDlg extends StateableJDlg
{
    private static final long serialVersionUID = 1469375028839793337L;

	private static final String DEFAUL_HELP_ID="com.priretec.ui.waitpls.WaitPleaseDlg.helpID";

    /**
     * Set only by the single-string constructor. With the array constructor it stays null, and
     * setMessage then does nothing.
     */
    private JLabel msgLabel;

    /**
     * Конструктор.
     *
     * @param parent фрэйм владелец диалога.
     * @param title заголовок.
     * @param msg сообщение в виде массива строк.
     */
    public WaitPleaseDlg( Window parent, String title, String msg[] )
    {
        // The third argument makes the dialog modal. DO_NOTHING_ON_CLOSE stops the window close
        // button from dismissing it, so only StopAction closes it.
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
    public WaitPleaseDlg( Window parent, String title, String msg )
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
        JPanel    panel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
        panel.setBorder( BorderFactory.createEmptyBorder( 20, 20, 20, 20 ) );
        msgLabel = new JLabel( msg );
        panel.add( msgLabel );
        cnt.add( panel, BorderLayout.CENTER );
    }

    private void init( String msg[] )
    {
        Container cnt  = getContentPane();
        // Gives one row per message line: three strings make a 3 by 1 grid of labels, and an empty
        // array makes no labels.
        JPanel    panel = new JPanel( new GridLayout( msg.length, 1 ) );
        panel.setBorder( BorderFactory.createEmptyBorder( 20, 20, 20, 20 ) );

        for ( int i = 0; i < msg.length; i++ )
        {
            panel.add( new JLabel( msg[i] ) );
        }

        cnt.add( panel, BorderLayout.CENTER );
    }

    /**
     * Устанавливает сообщение в диалоге.
     *
     * @param msg сообщение.
     */
    public void setMessage( String msg )
    {
        if ( msgLabel != null )
        {
            msgLabel.setText( msg );
        }
    }

    class StartAction implements Runnable
    {
        private Runnable work;

        StartAction( Runnable w )
        {
            work = w;
        }

        public void run()
        {
            try
            {
            	WaitPleaseDlg.this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                work.run();
            }
            catch ( TaskFailed ex )
            {
               // TaskFailed wraps the real error, so its cause is shown rather than the wrapper.
               MsgBox.showErrorMessage( WaitPleaseDlg.this, "Ошибка:", ex.getCause() );
            }
            catch ( Throwable ex )
            {
               MsgBox.showErrorMessage( WaitPleaseDlg.this, "Ошибка:", ex );
            }
            finally
            {
                // Queued in the finally block so the dialog is hidden even when the work throws.
                // Without it, the setVisible call blocked in runWork would never return.
                SwingWorkerExecutor.invokeLater( new StopAction() );
                WaitPleaseDlg.this.setCursor( Cursor.getDefaultCursor() );
            }
        }
    }

    class StopAction implements Runnable
    {
        public void run()
        {
            WaitPleaseDlg.this.setVisible( false );
            WaitPleaseDlg.this.dispose();
        }
    }

    /**
     * Запускает выполнение работы и отображает модальный диалог
     * до её завершения.
     *
     * @param work выполняемая работа.
     *
     */
    public void runWork( Runnable work )
    {
        // The start action must be queued before setVisible, because a modal setVisible(true) does
        // not return until the dialog is hidden.
        SwingWorkerExecutor.invokeLater( new StartAction( work ) );
        setVisible( true );
    }
}
