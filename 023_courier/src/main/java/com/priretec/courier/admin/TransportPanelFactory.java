/*
 * Admin panel factory for transport networks. getPanel() builds the list view on first use and
 * returns the same instance afterwards. loadData() fills that view with the network list on the
 * Swing event thread.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class TransportPanelFactory implements AdminPanelFactory{
	
	protected TransportNetworkListView transportListView;
	
	public Icon getIcon() {
		return null;
	}

	public Component getPanel(IChangeComponent parent) throws Exception {
		if(transportListView == null){
			DBMS dbms = Session.getCoreManager().getDBMS();
			transportListView = new TransportNetworkListView(dbms);
		}
		return transportListView;
	}

	public String getTitle() {
		return "Сети передачи";
	}

	public String getTooltip() {
		return "Сети передачи документов";
	}

	public String getHelpID() {
		return "Topic_92";
	}

	public void loadData() throws Exception {
		// Runs later on the event thread, and transportListView must already have been built by
		// getPanel(), or run() fails on null.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				try{
					transportListView.setList(Session.getCoreManager().getNetworkManager().getTransportNetworkList());
				}catch(EDBException ex){
					// run() cannot throw checked exceptions, so database errors are rethrown
					// unchecked on the event thread.
					throw new RuntimeException(ex);
				}				
			}
		});
	}

	public void registerPropertyChangeListener(Component propertyChangeSupport) {
	}

}
