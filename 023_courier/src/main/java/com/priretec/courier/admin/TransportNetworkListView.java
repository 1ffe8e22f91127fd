/*
 * List view for transport networks. Adding and editing both open TransportNetworkPropertyDlg,
 * differing only in the help ID suffix ".Add" or ".Edit". That dialog's close() validates and
 * saves the network.
 */
package com.priretec.courier.admin;

import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;

import java.awt.Window;

import javax.help.HelpBroker;

public class TransportNetworkListView extends ExternalBeanListEditView<TransportNetwork> {
	private static final long serialVersionUID = -7797555979858086566L;

	public TransportNetworkListView(DBMS dbms) throws Exception{
		super(TransportNetwork.class, dbms);
	}

	@Override
	protected OKCancelDlg createEditDlg(Window parent, TransportNetwork bean,
			HelpBroker HB) throws Exception {
		// The help ID is the dialog class name plus ".Edit"; the add dialog below uses ".Add".
		return new TransportNetworkPropertyDlg(
				parent, 
				bean, 
				TransportNetworkPropertyDlg.class.getName()+".Edit", 
				HB);
	}

	@Override
	protected OKCancelDlg createAddDlg(Window parent, TransportNetwork bean,
			HelpBroker HB) throws Exception {
		return new TransportNetworkPropertyDlg(
				parent, 
				bean, 
				TransportNetworkPropertyDlg.class.getName()+".Add", 
				HB);
	}


}
