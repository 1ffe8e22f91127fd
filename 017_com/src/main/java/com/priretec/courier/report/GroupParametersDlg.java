/*
 * Multi-page parameter dialog for a report group. It builds one tab for the parameter definitions
 * shared by every direct child report, then one tab per child report for the definitions only that
 * report has. Each tab is a TabPaneCreator kept in tabList at the same index as its tab. Next and
 * Back either step through the pages inside the current tab or move between tabs, and a later tab
 * is enabled only once it is reached. Every navigation, tab switch and parameter edit ends in
 * performCheckButtons. The dialog closes with RET_OK once every tab reports done.
 */
package com.priretec.courier.report;

import com.priretec.courier.report.choicepanels.IBackContinue;
import com.priretec.courier.report.choicepanels.IState;
import com.priretec.courier.report.choicepanels.TabPaneCreator;
import com.priretec.report.AbstractReportComponent;
import com.priretec.report.Report;
import com.priretec.report.ReportsGroup;
import com.priretec.report.definitions.CommonDefinitions;
import com.priretec.report.event.ParametersChangeEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GroupParametersDlg extends ParametersRequest
{
    private static final String TITLE = "Запрос параметров отчетов";
    
	private ReportsGroup reportsGroup;
    private JTabbedPane mainTabPane;
    /**
     * Holds the TabPaneCreator of each tab in tab order, so index i here matches tab i in
     * mainTabPane; every lookup by selected index relies on that.
     */
    private List tabList;

    public GroupParametersDlg( Frame _parent, ReportsGroup _reportsGroup) throws Exception
    {
        super( _parent, TITLE );
        init( _parent, _reportsGroup );
    }

    public GroupParametersDlg( Dialog _parent, ReportsGroup _reportsGroup) throws Exception
    {
        super( _parent, TITLE );
        init( _parent, _reportsGroup );
    }

    /**
     * The group is stored before initComponents, which reads it to build the tabs.
     */
    private void init( Component _parent, ReportsGroup _reportsGroup) throws Exception
    {
        reportsGroup = _reportsGroup;

        initComponents();
        pack();
        setLocationRelativeTo( _parent );
    }

    protected void initComponents() throws Exception
    {
        Container cnt = getContentPane();

        createMainTabPane();
        mainTabPane.addChangeListener( new TabChangeListener() );

        cnt.setLayout( new GridBagLayout() );

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets( 5, 5, 5, 5 );
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.ipadx = 5;

        cnt.add( mainTabPane, gbc );

        gbc.weighty = 0;

        CommonDefinitions defaultCommonDefinitons = new CommonDefinitions();
        Component printShowPanel = createPrintShowPanel(defaultCommonDefinitons);

        cnt.add( printShowPanel, gbc );
        cnt.add( createButtonPanel(), gbc );

        // Only the first tab starts enabled; next() enables each later tab as the user reaches it.
        if ( mainTabPane.getTabCount() > 1 )
            for( int i = 1; i < mainTabPane.getTabCount(); i++ )
                mainTabPane.setEnabledAt( i, false );

        // Needs at least one tab; otherwise get(0) throws.
        TabPaneCreator tc = (TabPaneCreator)tabList.get(0);
        // Next starts enabled if every tab is already done or the first tab's current page is
        // done; the label switches only when that first tab is also the only one.
        boolean value = checkForDone() ||
                tc.isTabDone();
        if ( mainTabPane.getTabCount() == 1 && value)
            setNextButtonLabel("Готово");

        setNextButtonEnabled(value);
        setBackButtonEnabled( false );
    }

    private void createMainTabPane() throws Exception
    {
        tabList = new ArrayList();
        mainTabPane = new JTabbedPane();
        List commonParameters = getCommonParameters();
        createCommonParamsTab(commonParameters);
        createSpecificParamsTabs(commonParameters);
    }

    /**
     * Intersects the definition lists of the direct child reports, skipping nested groups: it
     * starts with the first report's list and keeps only entries also found in each later one,
     * compared by equals. For reports with definitions {A,B,C} and {B,C,D} the result is {B,C};
     * with no child report it is empty, and with a single report it is that report's whole list.
     */
    private List getCommonParameters()
    {
        List result = new ArrayList();

        Iterator childIterator = reportsGroup.getChildComponents().iterator();
        Report report = getNextReport(childIterator);
        if (report != null)
        {
            result.addAll(report.getReportDefinitions().getParametersDefinitions());
            while ((report = getNextReport(childIterator)) != null)
                result.retainAll(report.getReportDefinitions().getParametersDefinitions());
        }

        return result;
    }

    /**
     * Advances the caller's iterator to the next child that is not a group and returns it, or null
     * when none is left; callers rely on the iterator staying where it stopped.
     */
    private Report getNextReport(Iterator childIterator)
    {
        Report result = null;
        while (childIterator.hasNext())
        {
            AbstractReportComponent childComponent = (AbstractReportComponent)childIterator.next();
            if (!childComponent.isReportGroup())
            {
                result = (Report)childComponent;
                break;
            }
        }

        return result;
    }

    private void createCommonParamsTab(List commonParameters) throws Exception
    {
        // No common tab is added when the reports share nothing, so the first tab is then a
        // report's own tab.
        if (commonParameters.size() > 0)
        {
            try
            {
                TabPaneCreator tc = new TabPaneCreator( this, commonParameters );
                tc.addParametersChangeListener( this );
                tabList.add( tc );
                mainTabPane.addTab( "Общие параметры", tc );
            }
            catch( Exception e ) { throw e; }
        }
    }

    /**
     * Continuing the example above, the first report gets a tab holding {A} and the second one
     * holding {D}; a report whose definitions are all common gets no tab.
     */
    private void createSpecificParamsTabs(List commonParametersDefinitions)
    {
        Report report = null;
        Iterator childIterator = reportsGroup.getChildComponents().iterator();
        while ((report = getNextReport(childIterator)) != null)
        {
            List reportParamsDefinitions = report.getReportDefinitions().getParametersDefinitions();
            List specificDefinitions = new ArrayList(reportParamsDefinitions);
            specificDefinitions.removeAll(commonParametersDefinitions);
            if (specificDefinitions.size() > 0)
                createSpecificParamsTab(report,specificDefinitions);
        }
    }

    /**
     * Checked exceptions from TabPaneCreator are wrapped in RuntimeException because this method
     * and its caller declare none.
     */
    private void createSpecificParamsTab(Report report, List specificDefinitions)
    {
        try
        {
            TabPaneCreator tc = new TabPaneCreator( this, specificDefinitions );
            tc.addParametersChangeListener( this );
            tabList.add( tc );
            mainTabPane.addTab( report.getReportDefinitions().getTitle(), tc );
        }
        catch( Exception e ) { throw new RuntimeException( e ); }
    };

    /**
     * True only when every tab's isDone is true; with an empty tabList it stays true.
     */
    private boolean checkForDone()
    {
        boolean done = true;

        for( int i=0; i < tabList.size(); i++ )
        {
            done &= ((IBackContinue)tabList.get(i)).isDone();
        }
        return done;
    }

    protected void next()
    {
        // Status RET_OK tells CourierParametersManager the parameters were confirmed.
        if ( checkForDone() )
        {
            close( RET_OK );
            return;
        }

        // When the current tab is done, the next tab is selected, or the last one stays selected,
        // and the now-selected tab is enabled; otherwise the tab steps to its own next page.
        int i = mainTabPane.getSelectedIndex();
        IBackContinue tc = (IBackContinue)tabList.get(i);

        if ( tc.isDone() )
        {
            if ( !isLastTab() )
                mainTabPane.setSelectedIndex( i+1 );
            mainTabPane.setEnabledAt( mainTabPane.getSelectedIndex(), true );
        }
        else tc.next();

        i = mainTabPane.getSelectedIndex();
        performCheckButtons( ((IBackContinue)tabList.get(i)).isDone() );
    }

    /**
     * On any tab but the first, Back switches to the previous tab without touching its pages; only
     * on the first tab does it step back inside the tab's pages.
     */
    protected void back()
    {
        int i = mainTabPane.getSelectedIndex();
        IBackContinue tc = (IBackContinue)tabList.get(i);

        if ( !isFirstTab() )
            mainTabPane.setSelectedIndex( i-1 );
        else
            tc.back();

        i = mainTabPane.getSelectedIndex();
        performCheckButtons( ((IBackContinue)tabList.get(i)).isDone() );
    }

    private boolean isLastTab()
    {
        return mainTabPane.getSelectedIndex() == ( mainTabPane.getTabCount() - 1 );
    }

    private boolean isFirstTab()
    {
        return mainTabPane.getSelectedIndex() == 0;
    }

    /**
     * state is whether the current tab is done. The label becomes "Готово" when the last tab is
     * selected and done, and nothing here sets it back. Next is enabled if the tab or just its
     * current page is done, and Back is disabled only on the first page of the first tab.
     */
    protected void performCheckButtons( boolean state )
    {
        if ( isLastTab() && ((IBackContinue)tabList.get(tabList.size() - 1)).isDone() )
        {
            setNextButtonLabel( "Готово" );
        }
        int i = mainTabPane.getSelectedIndex();

        setNextButtonEnabled( state || ((IBackContinue)tabList.get(i)).isTabDone() );

        if ( isFirstTab() && ((IBackContinue)tabList.get(0)).isFirstTab() )
            setBackButtonEnabled(false);
        else setBackButtonEnabled(true);
    }

    /**
     * Fired by each TabPaneCreator this dialog registered with; the source's state drives the
     * button update.
     */
    public void parametersContentChanged( ParametersChangeEvent ev )
    {
        performCheckButtons( ((IState)ev.getSource()).getState() );
    }

    /**
     * Each element of groupParameters is itself a parameter list, and every tab writes its values
     * into every one of those lists.
     */
    public void updateParametersValues(List groupParameters)
	{
		for (Iterator iterator = groupParameters.iterator(); iterator.hasNext();)
		{
			List parameters = (List)iterator.next();
			for (Iterator tabListIterator = tabList.iterator(); tabListIterator.hasNext();)
			{
				TabPaneCreator tabPaneCreator = (TabPaneCreator)tabListIterator.next();
				tabPaneCreator.updateParameterValues(parameters);
			}
		}
	}

    /**
     * Re-evaluates the buttons whenever the selected tab changes, including the switches made by
     * next() and back().
     */
    class TabChangeListener implements ChangeListener
    {
        public void stateChanged( ChangeEvent e )
        {
            int i = mainTabPane.getSelectedIndex();
            performCheckButtons( ((IBackContinue)tabList.get(i)).isDone() );
        }
    }
}
