/*
 * Sends a consolidation demand on its way. It rejects a missing purchase, and it rejects a demand
 * dispatched by the organizer. Otherwise it sets the single destination of the demand and of each
 * linked SPECIFICATION document to either the organizer or the centre. It also records a process
 * name for the move taken. Organization roles and the same-route result come from the shared
 * process parameters.
 */
package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.List;

class DispatchDemand extends AbstractProcess {

	public DispatchDemand( IProcessParameters parameters) {
		setParameters( parameters);
	}

	void dispatch( Document purchase, Document demand) throws Exception {
		if( purchase == null) {
			if( logger.isDebugEnabled()) {
				logger.finest( "DispatchDemand.errorFindPurchase " + getParameters());
			}
			throw new ECheckFailed( getMessage( "errorFindPurchase"));
		}
		if( isOrganizer()) {
			if( logger.isDebugEnabled()) {
				logger.finest( "DispatchDemand.errorDispatchFromOrganizer " + getParameters());
			}
			throw new ECheckFailed( getMessage( "errorDispatchFromOrganizer"));
		}
		// A non-centre organization goes straight to the organizer on the same route and to the
		// centre otherwise. The centre forwards only when it created the demand or shares the
		// route; in every other case it fails.
		if( !isCenter()) {
			if( isSameRoute()) {
				sendToOrganizer( purchase, demand);
			} else {
				sendToCenter( demand);
			}
		} else if( isCreator() || isSameRoute()) {
			sendToOrganizer( purchase, demand);
		} else {
			if( logger.isDebugEnabled()) {
				logger.finest( "DispatchDemand.errorDispatchCopyToOrganizer " + getParameters());
			}
			throw new ECheckFailed( getMessage( "errorDispatchCopyToOrganizer"));
		}
	}

	private void sendToOrganizer( Document purchase, Document demand) throws InternalErrorException {
		// The process name shows whether the demand came directly from a member on the same route
		// or was forwarded by the centre.
		String processName = isSameRoute() 
			? "DispatchDemand.sendMemberToOrganizer"
			: "DispatchDemand.sendCenterToOrganizer";
		addProcessName( processName);
		moveToAddress( demand, getOrgOrganizer());
		sendSpecifications( demand, getOrgOrganizer());
	}
	
	private void moveToAddress( Document document, String address) throws InternalErrorException {
		// Clearing first leaves exactly one destination, so earlier destinations do not receive
		// the document.
		document.getDestinations().clear();
		document.getDestinations().add( address);
	}
	
	private void sendSpecifications( Document document, String address) throws InternalErrorException {
		List<Document> specifications = ToolsOAPI.getLinks( document, "SPECIFICATION", "SPECIFICATION");
		for( Document specification : specifications) {
			moveToAddress( specification, address);
		}
	}
	
	private void sendToCenter( Document demand) throws InternalErrorException {
		addProcessName( "DispatchDemand.sendMemberToCenter");
		moveToAddress( demand, getOrgCenter());
		sendSpecifications( demand, getOrgCenter());
	}

}
