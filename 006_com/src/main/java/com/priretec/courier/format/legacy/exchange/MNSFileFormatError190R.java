/*
 * Handles a tax-service error reply for the 190R format by marking which sent documents it
 * concerns. setMainDocState first looks among the reply's attachments for the original package
 * descriptor. If it is there, the descriptor is parsed, each document ID it lists is mapped to
 * database IDs, and the reply is linked to each matching document in the batch, which then gets
 * its state set. Without the descriptor, the state is set on every sendable batch document of the
 * current organization whose type is in a fixed list.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.DocumentPropertys;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.xml.XMLPersistence;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatError190R extends MNSFileFormatMain190R {

    /** {@inheritDoc} */
    @Override
    public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc doc, List<Doc> jeDocuments, MNSPacketIn packet, MNSDocumentProperty prop) throws Exception {
    }
    
    /**
     * {@inheritDoc}
     * 
     * в отличие от аналогичного метода родительского класса, 
     * не все ошибки относятся ко всем документам в пакете !  
     * 
     **/ 
    @Override
    public void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {
    	
    	// A null or zero state means there is nothing to set, so no document or link is changed.
    	if ((prop.getMainDocState() == null) || (prop.getMainDocState() == 0))
			return;

    	File attachDataWithOriginalDescriptor = null;
    	// Only the first attachment whose FileName matches the descriptor name, ignoring case, is
    	// used.
    	for (DocAttach docAttach: doc.getContent().getAttachList()) {
			AttachData attachData = docAttach.getData();
    		if (attachData.getTextParam(AttachParams.FileName).equalsIgnoreCase("исходный_packageDescription.xml")) {
				attachDataWithOriginalDescriptor = CommonUtils.getAttachDataFile(docAttach);
				break;
			}
    	}
		if (null != attachDataWithOriginalDescriptor) {
			// The stream is closed in the finally block even if XML parsing fails.
			BufferedInputStream opisPacketIS = new BufferedInputStream(new FileInputStream(attachDataWithOriginalDescriptor));
			OpisPacket opisPacket;
			try {
				opisPacket = XMLPersistence.load(OpisPacket.class, opisPacketIS);
			} finally {
				opisPacketIS.close();
			}
			List<String> mnsDocsID = new ArrayList<String> (1); 
			for (DocumentPropertys documentPropertys: opisPacket.getDocument()) {
				mnsDocsID.add(documentPropertys.getDocumentID());					
			}
			List<Integer> docsID = new ArrayList<Integer> (1);
			for (String mnsDocId: mnsDocsID) {
				// One tax-service document ID can map to several database IDs, and all of them are
				// collected.
				List<Integer> _docsID = MNSUtils.getDocIdByMNSId(mnsDocId);
				if (_docsID.isEmpty()) continue;
				docsID.addAll(_docsID);
			}
			// Only documents of the current batch are updated, even if the descriptor lists
			// others.
			for (Doc docInTransaction: docList) {
				if (docsID.contains(docInTransaction.getDBID())) {
					boolean isExistsLink = false;
					// Every existing link is scanned, so the reply is linked to each matching
					// document at most once, even when the same reply is processed again.
					for (Link link: doc.getContent().getLinks()) {
						if (link.getLinkDoc().equals(docInTransaction)) isExistsLink = true;
					}
					if (!isExistsLink) {
						CommonUtils.createLink(doc, docInTransaction);
					}
					// The state is set whether the link was just created or already existed.
					setCheckedStateForMainDoc(docInTransaction, prop);	
				}
			}
		} else {
			LinkContent linkContent = doc.getContent().getLinks();
			// If the reply has no links at all, this fallback changes nothing.
			if (linkContent.size() == 0) return;
			Org currentOrg = Session.getSession().getCurrentOrg();
			for (Doc linkDoc: docList) {
				// Skips the reply itself, documents that cannot be sent, and documents that belong
				// to other organizations.
				if (isSameDocument(doc, linkDoc))
					continue;
				if (!linkDoc.getType().canBeSended())
					continue;
				if (!currentOrg.equals(linkDoc.getOrg())) 
					continue;
				DocType linkDocType = linkDoc.getType();
				// Only these outgoing document types receive the state. For example, an MNS_2NDFL
				// document that passed the checks above is updated, while a type outside this list
				// is left as it is.
				if (linkDocType.getSystemName().equalsIgnoreCase("MNS_DOV") ||
						linkDocType.getSystemName().equalsIgnoreCase("MNS_2NDFL") ||
						linkDocType.getSystemName().equalsIgnoreCase("MNS_DECLARATION") ||
						linkDocType.getSystemName().equalsIgnoreCase("MNS_ZAPR") ||
						linkDocType.getSystemName().equalsIgnoreCase("MNS_OBRNP") ||
						linkDocType.getSystemName().equalsIgnoreCase("MNS_ENCLOSURE501") ||
						linkDocType.getSystemName().equalsIgnoreCase("MNS_DOC") ||
						linkDocType.getSystemName().equalsIgnoreCase("MNS_DOCENCLOSURE") ||
						linkDocType.getSystemName().equalsIgnoreCase("ON_DOV") ||
						linkDocType.getSystemName().equalsIgnoreCase("MNS_PRESENTATION") ||
						linkDocType.getSystemName().equalsIgnoreCase("MNS_PRESENCLOSURE") ||
						linkDocType.getSystemName().equalsIgnoreCase("MNS_ZVLRPOK") ||
						linkDocType.getSystemName().equalsIgnoreCase("MNS_NOTICE_CORRECT_OUT") ||
						linkDocType.getSystemName().equalsIgnoreCase("MNS_NOTICE_REFUSE_OUT")
				) {
					if (!linkDocType.canBeSended())
						continue;
					if (!currentOrg.equals(linkDoc.getOrg())) 
						continue;
					setCheckedStateForMainDoc(linkDoc, prop);
				}
			}
		}
	}
}
