/*
 * Creates a single RulePanel on first request and gives the admin frame its title, tooltip, help
 * topic and data loading. getPanel must run before loadData and registerPropertyChangeListener,
 * because both use rulePanel, which stays null until then.
 */
package com.priretec.courier.admin.rule;

import com.priretec.courier.admin.AdminPanelFactory;
import com.priretec.ui.tab.IChangeComponent;

import java.awt.Component;

import javax.swing.Icon;

/**
 * Factory to produce a RulePanel container. It is the 
 * responsibility of the administration frame to register the
 * change listeners.
 * 
 *
 */
public class RulePanelFactory implements AdminPanelFactory
{

	protected RulePanel rulePanel;

    public Icon     getIcon() { return null; }

    public Component getPanel(IChangeComponent parent) throws Exception 
    {
        // Only the first call's parent is used; later calls return the same panel and ignore their
        // argument.
        if( rulePanel == null )
            rulePanel = new RulePanel(parent);
        return rulePanel;
    }

    public String getTitle()  {return "Операции";   }
    public String getTooltip(){return "Операции"; }
    public String getHelpID() { return "Topic_103"; }

    public void loadData() throws Exception
    {
        // Loading is queued on the Swing event thread, so this returns before the data is loaded.
        // A checked exception is rethrown as a RuntimeException on that thread, not to the caller.
        javax.swing.SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    try {
                        rulePanel.loadData();
                    } catch( Exception exc ) {
                        throw new RuntimeException( exc );
                    }
                }
            });
    }

    public void registerPropertyChangeListener(Component propertyChangeSupport)
    {
        // Subscribes the panel to the two property names that its propertyChange handles.
        propertyChangeSupport.addPropertyChangeListener(
                "beanAppended", rulePanel);
        propertyChangeSupport.addPropertyChangeListener(
                "beanDeleted",  rulePanel);
    }


}
