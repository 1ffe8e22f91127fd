/*
 * Shows the protocol page of a document in an external viewer. Before building a URL it checks two
 * cases. A document in the not-delivered state gets a warning dialog that includes its state
 * reason, and a document whose file id equals the fixed marker text gets a plain warning. Both
 * cases return true. Otherwise it finds the current org's FSS network access, builds a URL from
 * that access's server address, its protocol page and the file id, and passes the URL to
 * CommonUtils.runCStart.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.si.transport.http.FSSHTTPTransportType;
import com.priretec.courier.si.transport.http.HTTPAccessContextFSS;
import com.priretec.courier.util.FSSFileID;
import com.priretec.courier.util.FSSState;

import java.util.List;

import javax.swing.JOptionPane;

public class ViewProtocol extends DocProcess
{
	/**
	 * Scans the org's network accesses in list order and returns the first whose transport network
	 * type name equals the FSS system name, or null if none matches.
	 */
	protected static NetworkAccess getNetworkAccess(Org org) throws Exception
	{
		List<NetworkAccess> listNetwork = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(org);
		for(NetworkAccess network:listNetwork)
			if (FSSHTTPTransportType.TYPE_SSYSTEM_NAME.equals(network.getTransportNetwork().getTypeName()))
				return network;
		return null;
	}
	
	public boolean execute(Doc doc) throws Exception
	{
		// States are compared by database id rather than by object identity.
		if (doc.getState().getDBID() == FSSState.getNotDeliveredState().getDBID())
		{  
		   JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), "Для данного документа протокол недоступен:\n"+doc.getStateReason(), "Внимание", JOptionPane.WARNING_MESSAGE);
		   return true;
		}
		String messageID = FSSFileID.getIdFile(doc.getDBID());
		// The comparison ignores case, so any casing of the marker text also stops here.
		if (messageID.equalsIgnoreCase("Не определен"))
		{
			 JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), "Для данного документа протокол недоступен.\n", "Внимание", JOptionPane.WARNING_MESSAGE);
			 return true;
		}
		LocalOrg localOrg = Session.getSession().getCurrentOrg();
		NetworkAccess networkAccess = getNetworkAccess(localOrg);
		// A missing FSS access returns false with no dialog.
		if (networkAccess == null) return false;

		// The cast requires the FSS transport's context type; any other context type throws
		// ClassCastException.
		HTTPAccessContextFSS fssContext = (HTTPAccessContextFSS)networkAccess.getContext();
		String url = fssContext.getServerAddress()+"/"+fssContext.getProtocolPage()+"?id="+messageID;
		return CommonUtils.runCStart(url);
	}

}
