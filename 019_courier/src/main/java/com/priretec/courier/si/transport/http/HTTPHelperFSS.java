/*
 * A transport listener that logs outgoing file events at info level with sender and recipient. The
 * incoming-file callbacks do nothing.
 */
package com.priretec.courier.si.transport.http;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.ITransportListener;

import java.io.File;

import ru.priretec.clf.Log;

public class HTTPHelperFSS implements ITransportListener
{
	private static final Log LOGGER = Log.getLogger(HTTPHelperFSS.class.getName());
	private HTTPAccessContextFSS context;
	private TransportNetwork transportNetwork;
	
	public HTTPHelperFSS(HTTPAccessContextFSS context, TransportNetwork transportNetwork)
	{
		this.context = context;
		this.transportNetwork = transportNetwork;
	}
	
	public void fileReceived(File file, Org from, LocalOrg to) throws Exception 
	{
		 //nothing do
	}

	public void fileNotReceived(File file, Org from, LocalOrg to, String errorDesc) throws Exception 
	{
		 //nothing do
	}

	public void fileSended(File file, LocalOrg from, Org to) throws Exception 
	{
		// The file and both orgs are joined through string concatenation, so a null argument
		// prints as "null" instead of throwing.
		LOGGER.info(file+" от "+from+" к "+to+" отправлен");
		
	}

	public void fileDelivered(File file, LocalOrg from, Org to) throws Exception 
	{
		LOGGER.info(file+" от "+from+" к "+to+" доставлен");
	}

}
