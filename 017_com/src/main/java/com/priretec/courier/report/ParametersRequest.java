/*
 * Abstract base of the parameter dialogs, adding print and preview checkboxes to the
 * cancel/continue dialog and declaring how entered values are read back. Subclasses build their
 * pages, implement performCheckButtons and updateParametersValues, and call createPrintShowPanel
 * so the checkboxes exist.
 */
package com.priretec.courier.report;

import com.priretec.report.definitions.CommonDefinitions;
import com.priretec.report.event.ParametersChangeListener;
import com.priretec.ui.CancelContinueDlg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public abstract class ParametersRequest extends CancelContinueDlg implements ParametersChangeListener
{
    protected JCheckBox chkPrintImmediately;
    protected JCheckBox chkShow;

    public ParametersRequest(Frame parent, String title) throws Exception
    {
        super(parent, title);
    }

    public ParametersRequest(Dialog parent, String title) throws Exception
    {
        super(parent, title);
    }

    /**
     * Throws a checked Exception naming the path when the file does not exist.
     */
    protected void checkReportForExisting( File reportFile ) throws Exception
    {
        if ( !reportFile.exists() )
            throw new Exception( "Запрашиваемый файл отчета " + reportFile + " не существует!" );
    }

    protected abstract void performCheckButtons( boolean state );

    /**
     * The checkboxes' initial states come from the given definitions, and the panel stacks them in
     * two rows of one column.
     */
    protected Component createPrintShowPanel(CommonDefinitions commonDefinitions)
    {
        JPanel panel = new JPanel(new GridLayout(2,1));
        chkPrintImmediately = new JCheckBox( "Отправлять на печать", commonDefinitions.isPrint() );
        chkShow = new JCheckBox( "Предварительный просмотр", commonDefinitions.isShowReport() );
        panel.add(chkPrintImmediately);
        panel.add(chkShow);
        return panel;
    }

    /**
     * Before createPrintShowPanel has run, the getters fall back to no printing and to showing the
     * report.
     */
    public boolean isPrintImmediately()
    {
        if ( chkPrintImmediately != null )
            return chkPrintImmediately.isSelected();
        else return false;
    }

    public boolean isNeedShow()
    {
        if ( chkShow != null )
            return chkShow.isSelected();
        else return true;
    }

    public abstract void updateParametersValues( List parameters );
}
