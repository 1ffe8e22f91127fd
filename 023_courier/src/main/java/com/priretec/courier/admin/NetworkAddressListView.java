/*
 * Edits an organisation's list of NetworkAddress beans on top of ExternalBeanListEditView. It
 * creates new beans tied to the organisation, opens add and edit dialogs with their own help IDs,
 * and decides whether a bean may be saved.
 */
package com.priretec.courier.admin;

import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;

import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;

public class NetworkAddressListView
extends ExternalBeanListEditView<NetworkAddress>
{
	

	private static final long serialVersionUID = 1210727448426208135L;
	/**
	 * The owner passed to each new NetworkAddress made by createBean.
	 */
	private Org org;
	
	public NetworkAddressListView(Org org, List<NetworkAddress> list, DBMS dbms) throws Exception
	{
		super(NetworkAddress.class,  list, dbms);
		this.org = org;
	}

	@Override
	protected NetworkAddress createBean() throws Exception
	{
		// Each new address is bound to the organisation given to the constructor.
		return new NetworkAddress(org);
	}

	@Override
	protected OKCancelDlg createEditDlg(Window parent, NetworkAddress bean, HelpBroker hb) throws Exception
	{
		return new NetworkAddressPropertyDlg(parent, bean, "com.priretec.courier.admin.NetworkAddressPropertyDlg.Edit", hb);
	}

	@Override
	protected OKCancelDlg createAddDlg(Window parent, NetworkAddress bean, HelpBroker HB) throws Exception
	{
		return new NetworkAddressPropertyDlg(parent, bean, "com.priretec.courier.admin.NetworkAddressPropertyDlg.Add", HB);
	}

	@Override
	protected boolean saveBean(NetworkAddress bean) throws Exception
	{
		// Nothing is persisted here. The method returns true only when a network is set and the
		// address is non-empty, which are the same checks the dialog makes. For example, an
		// address of "" gives false.
		return (bean.getTransportNetwork() != null
			&& bean.getAddress() != null && bean.getAddress().length() !=0);
	}
	
}
