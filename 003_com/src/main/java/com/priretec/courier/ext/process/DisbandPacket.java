/*
 * Detaches a document's destinations from their send batches once those batches are both sent and
 * delivered, all inside one database transaction.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.process.DocProcess;
import com.priretec.util.DBMS;

import java.sql.SQLException;
import java.util.List;

public class DisbandPacket extends DocProcess {

	@Override
	public boolean execute(Doc doc) throws Exception {
		List<DocDestination> destinations = doc.getDestinations();
		
		DBMS dbms = Session.getCoreManager().getDBMS();
		dbms.openTransaction();
		try{
			for (DocDestination destination : destinations) {
				if(destination.isBatchDelivered() && destination.isBatchSended()){
					removePacket(doc, destination);
				}
			}
			// Writes the modified destination list back to the document.
			doc.setDestinations(destinations);
			dbms.commitTransaction();
		}finally{
			// Runs even when an exception skips the commit.
			dbms.closeTransaction();
		}
		return true;
	}

	private void removePacket(Doc doc, DocDestination destination) throws SQLException, Exception {
		SendBatch batch = destination.getBatch();
		if(batch != null){
			int size = Session.getCoreManager().getSendBatchManager().getDocsID(batch).size();
			// The batch itself is deleted only when this document is its sole member; otherwise
			// other documents still use it.
			if(size == 1)
				Session.getCoreManager().delete(batch);
		}
		destination.setBatch(null);
	}
}
