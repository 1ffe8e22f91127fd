/*
 * Supplies the "Группы" admin panel: getPanel builds one UserGroupListView from the session's DBMS
 * on first call and returns that same instance afterwards, while loadData refills it with the
 * current group list on the Swing event thread. getPanel must have run before loadData, because
 * the queued task reads groupListView.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Фабрика для административной панели "Группы"
 */
public class UserGroupPanelFactory implements AdminPanelFactory{

	protected UserGroupListView groupListView;
	
	public UserGroupPanelFactory(){}

	public Icon getIcon() {
		return null;
	}

	public Component getPanel(IChangeComponent parent) throws Exception {
		if (groupListView==null){
			DBMS dbms = Session.getCoreManager().getDBMS();
			groupListView = new UserGroupListView(dbms);
		}
		return groupListView;
	}
	
	public String getTitle() {
		return "Группы";
	}

	public String getTooltip() {
		return "Группы пользователей";
	}

	public String getHelpID() {
		return "Topic_68";
	}

	public void loadData() throws Exception {

		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					try {
						// Runnable.run cannot declare EDBException, so it is rethrown unchecked;
						// it then surfaces on the event thread rather than reaching loadData's
						// caller.
						groupListView.setList(Session.getCoreManager().getUserGroupManager().getUserGroupList());
					} catch (EDBException ex) {
						throw new RuntimeException(ex);
					}
				}
			}
		);		
}

	public void registerPropertyChangeListener(Component propertyChangeSupport) {
	}
	

}
