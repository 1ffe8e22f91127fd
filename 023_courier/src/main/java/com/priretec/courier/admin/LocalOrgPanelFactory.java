/*
 * Supplies the "Организации" tab of the admin panel as one LocalOrgListView, which is created on
 * the first getPanel call and reused after that. loadData fills that view on the Swing event
 * thread, so getPanel must already have been called.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class LocalOrgPanelFactory
	implements AdminPanelFactory
{
	protected LocalOrgListView localOrgListView;


	public Icon getIcon(){
		// The tab has no icon.
		return null;
	}

	public Component getPanel(IChangeComponent parent) throws Exception
	{
		if(localOrgListView==null){
			DBMS dbms = Session.getCoreManager().getDBMS();
			localOrgListView= new LocalOrgListView(dbms);
		}
		return localOrgListView;
	}

	public String getTitle(){
		return "Организации";
	}

	public String getTooltip(){
		return "Локальные организации";
	}

	public String getHelpID(){
		return "Topic_72";
	}

	public void loadData()
			throws Exception
	{
		// The fetch runs later on the event thread, so loadData returns before the list is filled.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				try{
					localOrgListView.setList(Session.getCoreManager().getOrgManager()
							.getLocalOrgList());
				}
				catch(EDBException ex){
					// Runnable.run cannot throw a checked exception, so the database error is
					// wrapped and passed on to the event thread's uncaught exception handling.
					throw new RuntimeException(ex);
				}
			}
		});
	}

	public void registerPropertyChangeListener(Component propertyChangeSupport)
	{
	}
}
