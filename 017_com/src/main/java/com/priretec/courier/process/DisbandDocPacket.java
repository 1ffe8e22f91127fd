/*
 * For a sealed document, deletes the send batch of each destination and makes the attachments
 * editable again. Unsealed documents are left as they are, and the step always returns true.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.format.SendBatch;

import java.util.Iterator;
import java.util.List;

public class DisbandDocPacket extends DocProcess{

	public DisbandDocPacket(){
		super();
	}

	public boolean execute(Doc doc) throws Exception {
		if (doc.isSealed()){
			List destinations=doc.getDestinations();
			DocDestination destination;
			SendBatch batch;
			for (Iterator it = destinations.iterator(); it.hasNext();) {
				destination = (DocDestination)it.next();
				batch=destination.getBatch();
				// Destinations without a batch are skipped.
				if (batch!=null) batch.delete();
			}
			doc.getContent().getAttaches().setReadOnly(false);
		}
		return true;
	}

}
