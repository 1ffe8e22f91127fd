/*
 * Checks a document's send destinations before it goes out, with the rule chosen by the document
 * type's row in the properties table. Types with no row fail the check. Main-file types use the
 * inherited check. Any other type is folded into the send batch of the main document it links to.
 * A destination batch whose file name differs from the main batch is deleted, and the document is
 * added to the main batch and sealed there.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.CheckDestinationsSended;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class PFRCheckDestinationSended extends CheckDestinationsSended {

	public PFRCheckDestinationSended() {
	}

	/**
	 * Returns false only when the type has no property row. For non-main types it returns true
	 * once every destination is handled, or it throws ECheckFailed.
	 */
	public boolean execute(Doc document) throws Exception {
		PFRDocumentProperty pfrProp = PFRDocumentProperty.getInstanceByJEDocType (document.getType().getSystemName());
		if ( pfrProp == null ) return false;
		if ( pfrProp.isMainFile() ) return super.execute( document );

		List<DocDestination> destinations = document.getDestinations();
		// An empty destination list is a failed check that throws, not a false result.
		if ( destinations.isEmpty() ) throw new ECheckFailed( "Не указаны получатели!" );

		boolean result = true;
		for (DocDestination entry : destinations) {
			SendBatch batch = entry.getBatch();
			// The main batch is resolved again for each destination by walking the document's
			// links. If no linked main document exists, the check fails.
			SendBatch mainBatch = getMainSendBatch(document);
			if ( mainBatch == null ) throw new ECheckFailed( "Не найден основной файл!" );
			// Equal file names mean the destination already uses the main batch, so it is left as
			// is.
			if ( !mainBatch.getFileName().equals(batch.getFileName())) {
				batch.delete();
				addToMainSendBatch(mainBatch, document);
			}
		}
		return true;
	}


	protected void addToMainSendBatch(SendBatch mainBatch, Doc doc) throws SQLException, InterruptedException {
		mainBatch.addDocument(doc);
		mainBatch.setDocSealed(true);
	}
	
	/**
	 * Scans links in list order and skips null links and null targets. It returns the first batch
	 * listed for the first linked document whose type is a main file and can be sent, or null if
	 * none. An empty batch list for that document makes get(0) throw IndexOutOfBoundsException.
	 */
	protected SendBatch getMainSendBatch(Doc doc) throws Exception {
		List<Link> linkList = doc.getContent().getLinkList();
		for (Link entryLink : linkList) {
			if (entryLink == null) continue;
			Doc linkDoc = entryLink.getLinkDoc();
			if (linkDoc == null ) continue;
			PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
			if (prop != null && prop.isMainFile() && linkDoc.getType().canBeSended()) {
				return (SendBatch) SendBatch.getSendBatchListByDoc(linkDoc).get(0);
			}

		}
		return null;
	}
	
}
