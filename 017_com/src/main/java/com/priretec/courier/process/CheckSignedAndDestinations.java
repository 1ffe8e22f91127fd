/*
 * Adds checks for outgoing documents to the signed-document check. It requires destinations,
 * checks signatures against the owning organization, then runs the blocking check and the
 * signature compatibility check.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.proc.check.ECheckFailed;

public class CheckSignedAndDestinations extends CheckDocSigned {

	private OutgoingDocBlockingChecker outgoingDocBlockingChecker = new OutgoingDocBlockingChecker();
	private CheckSignsForDestinations signsForDestinationsChecker = new CheckSignsForDestinations();

	public CheckSignedAndDestinations(){
		super();
	}

	public boolean execute(Doc doc) throws Exception {
		if (doc.getDestinations().isEmpty()) throw new ECheckFailed("Не указаны получатели!");
		// This must happen before super.execute, which uses the cached CheckDocAllSigns. The
		// outgoing setting stays on that instance for later calls.
		getCheckAllDocSigns().setOutcomingCall(true);
		
		boolean result = super.execute(doc);
		outgoingDocBlockingChecker.checkDocForBlocking(doc);
		signsForDestinationsChecker.checkSignsForCompatible(doc);
		return result;
	}

}
