/*
 * Adds explanatory-note files as ZAPISKA documents and, after each one, rebuilds the letter's own
 * attachment. afterSave collects every sendable linked document into an outgoing packet, with
 * ZAPISKA documents flagged as attachments. It then builds a description file from that packet,
 * replaces the letter's attachments with it and saves the letter.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.EPFRDocumentPropertyUnknown;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.format.legacy.exchange.UUIDString;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;

import java.io.File;

import ru.priretec.pens.PensUtil;

public class AddPzapiska extends AddFile {

	private static final String attachType = "PFRПояснительная записка";

	@Override
	public String getDocType() {
		return "ZAPISKA";
	}

	@Override
	public String getAttachType() {
		return attachType;
	}

	@Override
	protected void afterSave(Doc doc) throws Exception {

		PFRPacketOut pfrPacketOut = new PFRPacketOut();
		for (Link link : PensUtil.getLinksDoc(doc)) {
			if (link == null)
				continue;

			Doc linkDoc = link.getLinkDoc();
			if (linkDoc == null || !linkDoc.getType().canBeSended())
				continue;

			PFRDocumentOut pfrDocumentOut = new PFRDocumentOut(linkDoc, "xml");
			
			if (linkDoc.getType().getSystemName().equalsIgnoreCase("ZAPISKA")) {
				pfrDocumentOut.setAttachment(true);
			}
			
			pfrPacketOut.addDocument(pfrDocumentOut);
		}

		PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
		// The letter's type must have a known document property; because this is checked before
		// the file is built, an unknown type leaves the letter untouched.
		if (prop == null)
			throw new EPFRDocumentPropertyUnknown(doc.getType().getSystemName());
		File fileAttach = PensUtil.getOpisSved(doc, pfrPacketOut);

		DocAttachContent docAttachContent = doc.getContent().getAttaches();
		// Existing attachments are deleted, saved and reloaded before the new one is added, so the
		// old attachments are dropped ahead of the description file.
		docAttachContent.delete(doc);
		docAttachContent.save();
		docAttachContent.load();

		String attachType = prop.getAttachType();
		// The true flag sets the attachment's remove-source option for the generated description
		// file.
		DocAttach docAttach = addAttach2Doc(fileAttach, doc, true, attachType);
		PensUtil.setPFRAttachParams(docAttach, fileAttach.getName(),
				"описаниеСведений", UUIDString.getID(), null);
		doc.save();

	}

}
