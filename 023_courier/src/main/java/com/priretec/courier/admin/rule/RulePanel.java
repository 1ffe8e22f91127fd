/*
 * Tabbed panel with three tabs: rules by title, rules by folder, and handlers listed by route
 * type. The constructor builds all three from the session's DBMS and local organisations, then
 * reports each tab switch to the component passed in. loadData fills the title and route-type
 * lists from the rule manager, while the folder tab loads its rules only when a folder is
 * selected. propertyChange reloads the folder tree's organisations when a bean is appended or
 * deleted.
 */
package com.priretec.courier.admin.rule;

import com.priretec.courier.admin.ExtendedTabbedPane;
import com.priretec.courier.app.Session;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.util.DBMS;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;

/**
 * Панель для управления настройками операций пользователя.
 * Она состоит из трёх вкладок:
 *    по названиям;
 *    по папкам;
 *    обработчики.
 *
 */
public class RulePanel extends ExtendedTabbedPane 
						implements IReactionContent, PropertyChangeListener
{
	private static final long serialVersionUID = 7288742322088738505L;
	private RuleTitleListView ruleListView;
    private RuleFolderPanel   folderPanel;
    private RouteTypeListView ruleRouteTypeListView;

    IChangeComponent listenerComponent;


    public RulePanel(IChangeComponent _listenerComponent) throws Exception 
    {
        super();
        DBMS dbms = Session.getCoreManager().getDBMS();
        // Created before any tab is added, so it can be added as the second tab.
        folderPanel = new RuleFolderPanel(Session
                .getCoreManager().getOrgManager().getLocalOrgList());
        addTab("По названиям", createTableRulePanel(dbms));
        addTab("По папкам", folderPanel);
        addTab("Обработчики", createTableRuleRouteTypePanel(dbms));
        // Assigned before the change listener is registered, because TabListener dereferences it.
        listenerComponent = _listenerComponent;
        getModel().addChangeListener(new TabListener());
    }


    private JComponent createTableRulePanel(DBMS dbms) throws Exception
    {
        ruleListView = new RuleTitleListView(dbms);
        return ruleListView;
    }

    private JComponent createTableRuleRouteTypePanel(DBMS dbms) throws Exception
    {
        ruleRouteTypeListView = new RouteTypeListView(dbms);
        return ruleRouteTypeListView;
    }



    public ActionList getActionList()
    {
        // Always returns the title tab's actions, whichever tab is selected.
        return ruleListView.getActionList();
    }

    public void loadData() throws Exception
    {
    	// Must run after construction; each call replaces the lists with fresh results from the
    	// rule manager.
    	ruleListView.setList( Session
    			.getCommonManager().getRuleManager().getRuleTitleList());
    	ruleRouteTypeListView.setList( Session
    			.getCommonManager().getRuleManager().getRouteTypeList());
    }

	public void propertyChange( PropertyChangeEvent evt )
	{

        // Other property names are ignored.
        if(	"beanAppended".equals( evt.getPropertyName()) 
				|| "beanDeleted".equals( evt.getPropertyName()))
        {
            try {
                folderPanel.setLocalOrgList(Session
                        .getCoreManager().getOrgManager().getLocalOrgList());
            } catch( Exception exc ) {
                // the folder tree keeps its previous organisations
                JOptionPane.showMessageDialog( this, exc.toString(), "Ошибка",
                        JOptionPane.ERROR_MESSAGE );
            }
        }
    }
	
	
	class TabListener implements javax.swing.event.ChangeListener
    {
        public void stateChanged(ChangeEvent e)
        {
            // Passes the component of the newly selected tab.
            listenerComponent.setCurrentComponent(RulePanel.this.getSelectedComponent());
        }
    }

	
}
