/*
 * Parameter dialog for a single report, wrapping one TabPaneCreator built from the report's
 * parameter definitions. Next and Back are passed to that creator, which steps through its own
 * pages. After each step or parameter edit, performCheckButtons refreshes the buttons. The print
 * and preview checkboxes start from the report's common definitions, the title comes from the
 * report, and confirmed values are written back through updateParametersValues.
 */
package com.priretec.courier.report;

import com.priretec.courier.report.choicepanels.IState;
import com.priretec.courier.report.choicepanels.TabPaneCreator;
import com.priretec.report.Report;
import com.priretec.report.definitions.CommonDefinitions;
import com.priretec.report.definitions.ReportDefinitions;
import com.priretec.report.event.ParametersChangeEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JPanel;

public class ReportParametersDlg extends ParametersRequest
{
	private TabPaneCreator tabPaneCreator;
    private List parameterDefinitions;
    private CommonDefinitions commonDefinitions;

	public ReportParametersDlg(Frame parent, Report _report) throws Exception
    {
		super(parent, _report.getTitle());
        init( parent, _report );
	}

	public ReportParametersDlg(Dialog parent, Report _report) throws Exception
    {
		super(parent, _report.getTitle());
        init( parent, _report );
	}

    /**
     * Both fields are read from the report definitions before initComponents, which needs them to
     * build the creator and the checkbox panel.
     */
    private void init( Component parent, Report _report ) throws Exception
    {
        ReportDefinitions reportDefinitions = _report.getReportDefinitions();
        parameterDefinitions = reportDefinitions.getParametersDefinitions();
        commonDefinitions = reportDefinitions.getCommonDefinitions();

        initComponents();
        pack();
        setLocationRelativeTo( parent );
    }

    protected void initComponents() throws Exception
    {
        Container cnt = getContentPane();

        JPanel buttonPanel = createButtonPanel();

        // The dialog listens to its own creator, so every edit comes back through
        // parametersContentChanged.
        tabPaneCreator = new TabPaneCreator( this, parameterDefinitions );
        tabPaneCreator.addParametersChangeListener( this );

        cnt.setLayout( new GridBagLayout() );

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets( 5, 5, 5, 5 );
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.ipadx = 5;

        cnt.add( tabPaneCreator, gbc );

        gbc.weighty = 0;

        Component printShowPanel = createPrintShowPanel(commonDefinitions);

        cnt.add( printShowPanel, gbc );
        cnt.add( buttonPanel, gbc );

        // If the first tab is already valid, the label reads "Готово" only when there is a single
        // page; otherwise Next starts disabled.
        if (tabPaneCreator.isTabDone())
        {
            if ( tabPaneCreator.getTabCount() == 1 )
                setNextButtonLabel( "Готово" );
        }
        else
            setNextButtonEnabled( false );

        setBackButtonEnabled( false );
    }

	/**
	 * Copies the entered values into the given list; CourierParametersManager calls it only after
	 * RET_OK.
	 */
	public void updateParametersValues( List parameters )
	{
		tabPaneCreator.updateParameterValues( parameters );
	}

    protected void next()
    {
        // Status RET_OK is read by CourierParametersManager as confirmation.
        if ( tabPaneCreator.isDone() )
            close( RET_OK );
        // Steps the creator to its next page, then refreshes the buttons for the page now shown.
        tabPaneCreator.next();
        performCheckButtons( tabPaneCreator.isDone() );
    }

    /**
     * Back only steps the creator's pages; unlike the group dialog there are no tabs to switch.
     */
    protected void back()
    {
        tabPaneCreator.back();
        performCheckButtons( tabPaneCreator.isDone() );
    }

    /**
     * state comes from the creator or from a change event's source. The label becomes "Готово"
     * when both state and isDone are true. Next is enabled if the whole creator or just its
     * current page is done, and Back is enabled on every page but the first.
     */
    protected void performCheckButtons( boolean state )
    {
        if (state && tabPaneCreator.isDone())
            setNextButtonLabel( "Готово" );
        setNextButtonEnabled( state || tabPaneCreator.isTabDone() );
        if ( !tabPaneCreator.isFirstTab() ) setBackButtonEnabled(true);
        else setBackButtonEnabled(false);
    }

    public void parametersContentChanged( ParametersChangeEvent ev )
    {
        performCheckButtons( ((IState)ev.getSource()).getState() );
    }
}
