/*
 * Builds an outgoing exchange packet for a document and writes it as a ZIP archive to the given
 * stream. writeDoc assembles the packet from the main document and its attachments, then stores
 * the correspondent and main file name in inherited fields. createZip then adds sender and
 * correspondent data and writes each document with its signature files, any other files and the
 * package description. If writing fails, the document and its linked documents are unsealed and
 * the links are saved before the error is rethrown wrapped.
 */
package ru.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.format.legacy.exchange.PFRFileFormatMain190R;
import com.priretec.courier.format.legacy.fomat190r.PFRCorrespondent;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.fomat190r.PFRSender;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipOutputStream;

import ru.priretec.pens.PensUtil;

public class PFRFileFormatReceipt extends PFRFileFormatMain190R {
	private static final String ATTR_PROVIDER_TYPE = "Провайдер";
	private String typeExchange;
	private String correspondentSystemName;

	public PFRFileFormatReceipt(String typeExchange, String corr)
    {
        this.correspondentSystemName = corr;
        this.typeExchange = typeExchange;
    }

	@Override
	public void writeDoc(OutputStream os, Doc doc, Org correspondent,
			PFRDocumentProperty mainDocumentProp) throws Exception {

		// Takes the crypto and transaction types from the main document properties and the
		// exchange type from the constructor.
		PFRPacketOut pfrPacket = new PFRPacketOut(mainDocumentProp.getCryptoType(), typeExchange, mainDocumentProp.getTransactionType());
		PFRDocumentOut mainPFRDoc = getMainFPRDoc(doc, mainDocumentProp);
		pfrPacket.addDocument(mainPFRDoc);
		// The packet ID is derived from the main document built just above, so it must be set
		// after that document is created.
		pfrPacket.setDocId(getPacketID(mainPFRDoc));
		setAttachParam(doc, mainPFRDoc.getId(), pfrPacket);
		this.correspondent = correspondent;
		this.mainFileName = mainDocumentProp.getMainFileName();
		createZip(os, doc, mainDocumentProp, pfrPacket, correspondentSystemName);
	}

	/**
	 * Default sign level for this format.
	 */
	protected static String getDefaultSignLevel() {
		return "СОС";
	}

	protected void createZip(OutputStream os, Doc doc, PFRDocumentProperty mainDocumentProp,
			PFRPacketOut pfrPacket, String correspondent)
			throws Exception {

		// Both system names go through PensUtil.getOriginalPFRSystemName, using the organisation
		// type for the sender and the correspondent type for the receiver.
		PFRSender pfrSender = new PFRSender(PensUtil.getOriginalPFRSystemName(doc.getOrg().getSystemName(), mainDocumentProp.getOrgType()), 
				"Priretec", mainDocumentProp.getOrgType(), ATTR_PROVIDER_TYPE);
		PFRCorrespondent pfrCorrespondent = new PFRCorrespondent(
				PensUtil.getOriginalPFRSystemName(correspondent, mainDocumentProp.getCorrespondentType()), 
				mainDocumentProp.getCorrespondentType());
		pfrPacket.setSender(pfrSender);
		pfrPacket.setCorrespondent(pfrCorrespondent);
		
		ZipOutputStream zos = new ZipOutputStream(os);
		try {
			zos.setMethod(ZipOutputStream.DEFLATED);
			// Uses the highest deflate level, trading speed for a smaller archive.
			zos.setLevel(Deflater.BEST_COMPRESSION);
			List documents = pfrPacket.getDocuments();
			for (Iterator iDocument = documents.iterator(); iDocument.hasNext();)
            {
                PFRDocumentOut pfrDoc = (PFRDocumentOut) iDocument.next();
				// Each document entry is followed at once by its own signature entries.
				PensUtil.writeToZip(zos, pfrDoc.getFileName(), pfrDoc.getContent());
                
                for (Iterator I = pfrDoc.getSigns(). iterator(); I.hasNext();)
                {
                    PFRSign pfrSign = (PFRSign) I.next();
                    PensUtil.writeToZip(zos, pfrSign.getFileName(), pfrSign.getContent());
                }
			}
			// Other files go after all documents and signatures, and the package description is
			// built only from the completed packet.
			writeZipEntryOtherFiles(zos, pfrPacket);	
			
			byte[] packageContent = getPackageDescriptionContent(pfrPacket);
			PensUtil.writeToZip(zos, "packageDescription.xml", packageContent);
			PensUtil.writeToZip(zos, "packageDescription.sign", packageContent);
		} catch (Exception e) {
			// Clears the sealed flag on the document and on each non-null linked document, then
			// saves the link list, before rethrowing.
			if (doc.isSealed())
				doc.setSealed(false);
			for (Link link: doc.getContent().getLinkList()) {
				if (link == null)
					continue;
				Doc linkDoc = link.getLinkDoc();
				if (linkDoc != null && linkDoc.isSealed())
					linkDoc.setSealed(false);
			}
			doc.getContent().getLinks().save();
			throw new Exception(e);
		} finally {
			// Closing the ZIP stream also closes the caller's stream os.
			zos.close();
		}
	}
}
