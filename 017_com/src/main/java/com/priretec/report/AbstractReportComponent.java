/*
 * Holds the state that reports and report groups share (parameter manager, event listener, print
 * and show flags) and gives subclasses two helpers. prepareParameters delegates to the manager
 * when one is set and otherwise falls back to the component's default parameters. createMenuItem
 * wires a menu item to execute, which each subclass implements.
 */
package com.priretec.report;

import com.priretec.report.event.ReportEventListener;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Общее для отчета и группы отчетов: менеджер параметров, получатель событий и признаки
 * печати и просмотра.
 */
public abstract class AbstractReportComponent implements IReportComponent
{
    private ParametersManager parametersManager;
    private ReportEventListener reportEventListener;
    /**
     * A new component shows its result but does not print; Report overwrites both flags from its
     * definitions.
     */
    private boolean print = false;
    private boolean show = true;

    public ParametersManager getParametersManager()
    {
        return parametersManager;
    }

    public void setParametersManager( ParametersManager parametersManager )
    {
        this.parametersManager = parametersManager;
    }

    public ReportEventListener getReportEventListener()
    {
        return reportEventListener;
    }

    public void setReportEventListener( ReportEventListener reportEventListener )
    {
        this.reportEventListener = reportEventListener;
    }

    public boolean isPrint()
    {
        return print;
    }

    public void setPrint( boolean print )
    {
        this.print = print;
    }

    public boolean isShow()
    {
        return show;
    }

    public void setShow( boolean show )
    {
        this.show = show;
    }

    /**
     * Без менеджера параметров отчет строится с параметрами по умолчанию.
     */
    protected Object prepareParameters( IActionAccess acc ) throws Exception
    {
        // A manager may return null when the user cancels; Report.execute then builds nothing.
        if ( parametersManager != null )
            return parametersManager.prepareParameters( acc, this );
        return getBlankParameters();
    }

    /**
     * Пункт меню, строящий этот отчет; ошибка показывается пользователю.
     */
    protected JMenuItem createMenuItem( String title, final IActionAccess acc )
    {
        JMenuItem item = new JMenuItem( title );
        // The listener captures acc, so the item runs execute with the access context that was
        // given when the menu was built.
        item.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                try
                {
                    execute( acc );
                }
                catch ( Exception ex )
                {
                    // Any Exception from execute is caught and shown relative to acc's parent
                    // component instead of propagating into the Swing event handler.
                    MsgBox.showErrorMessage( acc.getParentComponent(), "Ошибка при вызове отчёта:", ex );
                }
            }
        } );
        return item;
    }
}
