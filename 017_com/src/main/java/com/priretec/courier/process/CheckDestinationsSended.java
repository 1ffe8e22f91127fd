/*
 * Passes a document only when it has at least one destination and the send batch of every
 * destination reports it as sent; otherwise it throws ECheckFailed with a message.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Iterator;
import java.util.List;

public class CheckDestinationsSended extends DocProcess {

	public boolean execute(Doc doc) throws Exception {
		List destinations= doc.getDestinations();
		if (destinations.isEmpty()) throw new ECheckFailed("Не указаны получатели!");

		boolean result=true;
		DocDestination destination;
		SendBatch batch;
		for (Iterator it = destinations.iterator(); it.hasNext();) {
			destination = (DocDestination) it.next();
			batch = destination.getBatch();
			// The loop does not stop at the first unsent batch. The result is ANDed over all
			// destinations, so one unsent batch out of three still fails the check.
			result&= batch.isSended();
		}
		if (!result) throw new ECheckFailed("Отправлен не всем адресатам!");
		// Reaching here means result is true, so only true is ever returned.
		return result;
	}
}
