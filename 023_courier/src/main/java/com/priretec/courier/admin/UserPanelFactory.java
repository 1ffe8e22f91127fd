/*
 * Supplies the "Пользователи" admin panel: getPanel builds one UserListView from the session's
 * DBMS on first call and returns that same instance afterwards, while loadData refills it with the
 * user list on the Swing event thread. loadData relies on getPanel having run first, because the
 * queued task reads userListView.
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
 * Фабрика для административной панели "Пользователи"
 */
public class UserPanelFactory implements AdminPanelFactory{

	protected UserListView userListView;
	
	public UserPanelFactory(){}

	public Icon getIcon() {
		return null;
	}

	public Component getPanel(IChangeComponent parent) throws Exception {
		if (userListView==null){
			DBMS dbms = Session.getCoreManager().getDBMS();
			userListView = new UserListView(dbms);
		}
		return userListView;
	}

	public String getHelpID() {
		return "Context_String_63";
	}
	
	public String getTitle() {
		return "Пользователи";
	}

	public String getTooltip() {
		return "Пользователи системы";
	}

	public void loadData() throws Exception {

		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {

						try {
							userListView.setList(Session.getCoreManager().getUserManager().getUserList());
							} catch (EDBException ex) {
								// Runnable.run cannot declare EDBException, so it is rethrown
								// unchecked on the event thread and never reaches loadData's
								// caller.
								throw new RuntimeException(ex);
							}
				}
			}
		);		
	}

	public void registerPropertyChangeListener(Component propertyChangeSupport) {
	}
}
