/*
 * Handles answers to protocols in the PFR 190R exchange. On sending it builds a packet that holds
 * the answer document and the PROTOCOL or VEDUPLPROTOCOL documents linked to it, then writes the
 * packet as a zip. On receipt of a PackageDescription file it reads the packet ID, links the
 * incoming file to the PROTOCOL documents sent in that packet, and then to their main documents,
 * at most one receivable and one sendable. No answer document is created and the main document's
 * state is left unchanged.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionReader;
import com.priretec.util.xml.SAXTools;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ru.priretec.pens.PensUtil;

/**
 * Класс для обработки ответов на протоколы и их связок
 */
public class PFRFileFormatProtocolAnswer190R extends PFRFileFormatMain190R{

    public void writeDoc(OutputStream os, Doc doc, Org correspondent, PFRDocumentProperty mainDocumentProp ) throws Exception
    { 
        // Crypto is set up for the owning organisation and the correspondent before the packet is
        // built; the correspondent must be an ExternalOrg or the cast fails.
        initCrypto(doc.getOrgOwned(), (ExternalOrg)correspondent);
        //packetCryptoType, packetTypeExchange, packetTransactionType
        //пакет всегда исходящий.
        PFRPacketOut pfrPacket = 
            new PFRPacketOut(mainDocumentProp.getCryptoType(), 
            mainDocumentProp.getTypeExchange(), 
            mainDocumentProp.getTransactionType()); 
        //Создаем основной документ в пакет
        PFRDocumentOut mainPFRDoc = getMainFPRDoc(doc, mainDocumentProp);
        // The packet ID is derived from the main document, attachment parameters are recorded,
        // linked protocols are added, and only then is the zip written to the stream.
        pfrPacket.setDocId(getPacketID(mainPFRDoc));
        setAttachParam(doc, mainPFRDoc.getId(),  pfrPacket);
        addDocs2Packet(doc, pfrPacket);
        createZip(os, doc, mainDocumentProp, pfrPacket);        
    }
     
    /**
     * Unlike the protocol format, ".xml" is not recognised here and gives "unknown"; ".txt" gives
     * "plain1251" and ".html" gives "html".
     */
    protected String getContentByDoc(Doc doc, PFRDocumentProperty pfrDocumentProperty) {
        if (doc.getContent().getAttachList().size() == 0) return pfrDocumentProperty.getContentType(); 
        DocAttach docAttach = (DocAttach)doc.getContent().getAttachList().get(0);
        String fileName = ((String) docAttach.getParam(AttachParam.getParam("FileName"))).toLowerCase();
        if (fileName.endsWith(".txt")) {
            return "plain1251";
        } else if (fileName.endsWith(".html")) {
            return "html";
        } else {
            return "unknown";
        }
    }    
    
    
    /**
     * Добавление документов в пакет
     */
    protected void addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {
        List links = Link.getLinkList(doc);
        for (Iterator iterator = links.iterator(); iterator.hasNext();) {
            Link link = (Link) iterator.next();
            if (link == null) continue;
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null) continue;
            DocType linkDocType = linkDoc.getType();
            PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
            // Only receivable, in-packet PROTOCOL or VEDUPLPROTOCOL documents are included; every
            // other link is skipped.
            if (linkDocType.canBeReceived() && 
                pfrDocumentProperty != null && pfrDocumentProperty.inPacket() && 
                (linkDocType.getSystemName().equalsIgnoreCase("PROTOCOL") || 
                 linkDocType.getSystemName().equalsIgnoreCase("VEDUPLPROTOCOL"))) {
        		PFRDocumentOut linkOutDoc = PensUtil.getPfrLinkDocOutSign(linkDoc, pfrDocumentProperty);
        		if(linkOutDoc != null){
            		// The content type from the extension overrides whatever the signed document
            		// was built with.
            		linkOutDoc.setContentType(getContentByDoc(linkDoc, pfrDocumentProperty));
                	pfrPacket.addDocument(linkOutDoc); 		
        		}
            } 
        }
    }
    
    
    /**
     * Ответный документ для этого формата не создаётся.
     */
    public void createAnswerDoc(Doc doc, 
                                List jeDocuments, 
                                PFRPacketIn packet,
                                PFRDocumentProperty prop) throws Exception 
    {
    }


    
    /**
     * Состояние основного документа не меняется.
     */
    public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception {
    }

    
    
   /**
    * Сделать связку c пришедшим файлом PackageDescription_*.xml     
    * @param mainDoc - пришедший файл (PackageDescription_*.xml)
    */
	public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {
		// доки
		List linkDocs = new ArrayList();

		// найти протоколы по packetId. Есть ли такие реквизиты.
		DocAttach docAttach = (DocAttach) mainDoc.getContent().getAttachList().get(0);
		// The incoming file's first attachment is parsed as a package description to get the
		// packet ID it answers.
		PFRPackageDescriptionReader packageDescriptionReader = new PFRPackageDescriptionReader();
		FileInputStream inputStream = new FileInputStream(docAttach.getDataFile());
		try {
			XMLReader xmlReader = SAXTools.createReader(false, "");
			xmlReader.setContentHandler(packageDescriptionReader);
			try {
				SAXTools.parse(xmlReader, inputStream);
			} finally {
				inputStream.close();
			}
		} catch (SAXParseException ex) {
			throw new Exception("** Parsing error" + ", line " + ex.getLineNumber() + ", uri " + ex.getSystemId() + "   " + ex.getMessage(), ex);
		}
		String packetID = packageDescriptionReader.getPacketId();
		// Every document sent in that packet must still exist, or receipt fails with an exception.
		// Of these, only PROTOCOL documents are linked and collected.
		List docId = PensUtil.getDocIdByPFRPacketId(packetID);
		for (Iterator it = docId.iterator(); it.hasNext();) {
			Integer pfrDocId = (Integer) it.next();
			Doc findDoc = PensUtil.getDoc(pfrDocId);
			if (findDoc == null) throw new Exception("Принят ответ, на не отправляемый документ. Документ с ID " + pfrDocId + " не найдент !");
			if (!findDoc.getType().getSystemName().equalsIgnoreCase("PROTOCOL")) continue;
			PensUtil.createLink(mainDoc, findDoc);
			findDoc.getContent().getLinks().save();
			linkDocs.add(findDoc);
		}
		// Each linked protocol is then used to find the main documents to link to the incoming
		// file.
		addLinksToMainDocs(mainDoc, linkDocs);
	}

    
    
	/**
	 * метод добавляет linkDocs в mainDocs.
	 * 
	 * @param recieveDoc
	 *            mainDocs в которые нужно добавить связки
	 * @param linkDocs
	 *            docs связки
	 * @throws Exception
	 */
	private void addLinksToMainDocs(Doc recieveDoc, List linkDocs) throws Exception {
		// At most one receivable and one sendable protocol are used, the first of each in list
		// order. A protocol that is both receivable and sendable sets both flags and is linked
		// twice, and the loop stops once both flags are set.
		boolean findInputDoc = false;
		boolean findOutputDoc = false;

		for (Iterator it = linkDocs.iterator(); it.hasNext();) {
			Doc doc = (Doc) it.next();
			if (doc == null) continue;
			if (doc.getType().canBeReceived() && !findInputDoc) {
				findInputDoc = true;
				linkToMainDoc(recieveDoc, doc);
			}
			if (doc.getType().canBeSended() && !findOutputDoc) {
				findOutputDoc = true;
				linkToMainDoc(recieveDoc, doc);
			}
			if (findInputDoc && findOutputDoc) break;
		}
	}

	
    /**
     * метод линкует doc c recieveDoc
     * 
     * @param recieveDoc
     *            doc к которому нужно найти связки
     * @param doc
     *            метод линкует с recieveDoc данный doc
     * @throws Exception
     */
	protected void linkToMainDoc(Doc recieveDoc, Doc doc) throws Exception {
		// Nothing is linked when the protocol has no matching main document.
		Doc linkDoc = findMainLinkDoc(doc, recieveDoc);
		if (linkDoc != null) {
			PensUtil.createLink(recieveDoc, linkDoc);
			linkDoc.getContent().getLinks().save();
		}
	}

	
	 /**
     * метод ищет связку doc c recieveDoc
     * 
	 * @param doc
	 *            метод ищет связки для данного документа
	 * @param recieveDoc
	 *            doc к которому нужно найти связки
	 * @throws Exception
     */
	protected Doc findMainLinkDoc(Doc doc, Doc recieveDoc) throws Exception {
		// Returns the first document linked to `doc` that is a main file, is not the incoming
		// document itself, and matches `doc` on both the receivable and sendable flags; returns
		// null when none matches.
		for (Iterator it = doc.getContent().getLinkList().iterator(); it.hasNext();) {
			Link link = (Link) it.next();
			if (link == null) continue;
			Doc linkDoc = link.getLinkDoc();
			if (linkDoc == null) continue;

			PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
			if (prop != null && prop.isMainFile() && !linkDoc.equals(recieveDoc) && linkDoc.getType().canBeReceived() == doc.getType().canBeReceived()
					&& linkDoc.getType().canBeSended() == doc.getType().canBeSended()) {
				return linkDoc;
			}
		}
		return null;
	}

    /**
     * Default attachment name for protocol answers.
     */
    protected String getDefaultAttachName() {
        return "ProtocolAnswer.xml"; 
    }
}
