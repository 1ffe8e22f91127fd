/*
 * Handles received protocol documents for the PFR 190R exchange. It links an incoming protocol to
 * its source document and to the received statement documents. It builds outgoing packets from
 * documents linked to a given document, and creates a PROTOCOLANSWER document that carries the
 * protocol's own file. It sets the states of the files a protocol refers to by parsing the
 * protocol XML. linkDocs works on the inherited `docs` list, and the state given in
 * setMainDocState (9 when the protocol validates) is the state addDocs2Packet requires before it
 * adds a linked signed document.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.pfr.PFRProtocolReader;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ru.priretec.pens.PensUtil;

/**
 * Класс для обработки протоколов и их связок
 */
public  class PFRFileFormatProtocol190R extends PFRFileFormatAnswerDoc190R {


    /**
     * Type name of linked documents that go into the packet as their own attachment content rather
     * than as signed output documents; linkDocs tests the same literal value.
     */
    private final String ATTR_DOC_TYPE_IN_PACKET = "VEDUPLPROTOCOL";
    private final static String ATTR_DOC_TYPE_PROTOCOL_ANSWER = "PROTOCOLANSWER";
    private final static String ATTR_PROTOCOL_ANSWER_FILE_NAME = "ProtocolAnswer.xml";



    /**
     * Связывает принятый протокол с источником получения и с принятыми файлами
     * ведомостей.
     */
    public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {
        // `docs` is the inherited list of documents received with the packet; with none there is
        // nothing to link, and the OPISSVED/answer link below is skipped too.
        if (docs.size() == 0) return;
        Doc opisSvedDoc = null;
		Doc answerDoc = null;
        // Every link of mainDoc is rescanned for each received document, so each VEDUPLPROTOCOL
        // document linked to mainDoc gets a link to every received document, and its links are
        // saved on each pass.
        for (Iterator it = docs.iterator(); it.hasNext();) {
            Doc doc = (Doc) it.next();
            for(Iterator iter = mainDoc.getContent().getLinkList().iterator();iter.hasNext();){
                Link link = (Link)iter.next();
                if(link == null) 
                	continue;

                Doc linkDoc = link.getLinkDoc();
                if(linkDoc == null) 
                	continue;

                if("VEDUPLPROTOCOL".equalsIgnoreCase(linkDoc.getType().getSystemName())){
                	PensUtil.createLink(linkDoc, doc);
                	linkDoc.getContent().getLinks().save();
                }
                
                // answerDoc ends up as the last PROTOCOLANSWER document in mainDoc's link order;
                // repeated passes reassign the same value.
                if (ATTR_DOC_TYPE_PROTOCOL_ANSWER.equalsIgnoreCase(linkDoc.getType().getSystemName())) {
                	answerDoc = linkDoc;
                }                
            }
            
            // The incoming document is linked to each received document; only links on the
            // VEDUPLPROTOCOL and OPISSVED documents are saved explicitly here.
            PensUtil.createLink(mainDoc, doc);
            // If several OPISSVED documents arrive, only the last one in `docs` order gets the
            // answer link.
            if ("OPISSVED".equalsIgnoreCase(doc.getType().getSystemName())){ 
            	opisSvedDoc = doc;
            }
        }
        
        //Добавить в opis_svid линк на последний типа protocolanswer 
        if(opisSvedDoc != null && answerDoc != null) {
			PensUtil.createLink(opisSvedDoc, answerDoc);
			opisSvedDoc.getContent().getLinks().save();
		}
    }
    
    
    
    
    
    /**
     * The main document's content type follows the same extension rule as any linked document.
     */
    protected String getContentByMainDoc(Doc mainDoc, PFRDocumentProperty pfrDocumentProperty) {
        return getContentByDoc(mainDoc, pfrDocumentProperty);
    }
    
    
    /**
     * Content type comes from the lowercased FileName parameter of the first attachment, e.g.
     * "Protocol.XML" gives "xml" and "report.TXT" gives "plain1251". Any other extension gives
     * "unknown", and only a document with no attachments falls back to the property's configured
     * content type.
     */
    protected String getContentByDoc(Doc doc, PFRDocumentProperty pfrDocumentProperty) {
        if (doc.getContent().getAttachList().size() == 0) return pfrDocumentProperty.getContentType(); 
        DocAttach docAttach = (DocAttach)doc.getContent().getAttachList().get(0);
        String fileName = ((String) docAttach.getParam(AttachParam.getParam("FileName"))).toLowerCase();
        if (fileName.endsWith(".xml")) {
            return "xml";
        } else if (fileName.endsWith(".txt")) {
            return "plain1251";
        } else if (fileName.endsWith(".html")) {
            return "html";
        } else {
            return "unknown";
        }
    }

    /**
     * Добавление связанных документов в пакет
     */
    protected void addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception { 
        // Each linked document with a known PFR property takes one of two paths: receivable
        // in-packet types other than VEDUPLPROTOCOL are added as signed documents, and in-packet
        // VEDUPLPROTOCOL documents are added with their own content. Other links are ignored.
        List links = Link.getLinkList(doc);
        for (Iterator iterator = links.iterator(); iterator.hasNext();) {
            Link link = (Link) iterator.next();
            if (link == null) continue;
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null) continue;
            DocType linkDocType = linkDoc.getType();
            PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
            if (pfrDocumentProperty == null) continue;
            if (linkDocType.canBeReceived() && pfrDocumentProperty.inPacket() && 
                    !linkDocType.getSystemName().equalsIgnoreCase(ATTR_DOC_TYPE_IN_PACKET)) {
                PFRDocumentOut linkOutDoc = PensUtil.getPfrLinkDocOutSign(linkDoc, pfrDocumentProperty);
                // ZAPISKA documents are marked as attachments inside the packet.
                if(linkOutDoc != null && linkDocType.getSystemName().equalsIgnoreCase("ZAPISKA")){
                	linkOutDoc.setAttachment(true);
                }
                // A signed document goes into the packet only when its document is in state 9, the
                // state setMainDocState gives to files of a validated protocol.
                if (linkOutDoc != null && linkDoc.getState().equals(DocState.getDocStateByID(9)))
                	pfrPacket.addDocument(linkOutDoc);
                
            } else if(pfrDocumentProperty.inPacket() && 
                    							 linkDocType.getSystemName().equalsIgnoreCase(ATTR_DOC_TYPE_IN_PACKET)) {
                // VEDUPLPROTOCOL content is packed directly, with the content type taken from its
                // attachment file extension.
                PFRDocumentOut linkOutDoc = new PFRDocumentOut(linkDoc, getContentByDoc(linkDoc, pfrDocumentProperty));
                setAttachParam(linkDoc, linkOutDoc.getId(), pfrPacket);
                PFRDocumentProperty linkDocProp = PFRDocumentProperty.getInstanceByJEDocType(linkDocType.getSystemName());
                boolean zipped = true;
                boolean crypted = true;
                // Zipping and encryption default to on when no property is found for the type.
                if(linkDocProp != null){
                	zipped = linkDocProp.isZipped();
                    crypted = linkDocProp.isCrypted();
                }
    		    linkOutDoc.setZipped( zipped );  	
                linkOutDoc.setCrypted( crypted );
                // Content is zipped and/or encrypted according to the same flags before the
                // document is added.
                zipAndCryptContentFPRDoc(linkDoc, linkOutDoc, zipped, crypted);
                pfrPacket.addDocument(linkOutDoc);
            }
        }
    }

    
    
    
    
    
    /**
     * Создание на основании пакета доходящего документа
     * В документе содержатся входящие в пакет документы.
     * 
     * @param doc Doc
     * @param jeDocuments List - документы Журнала Сотрудника
     * @param packet PFRPacketIn
     * @param prop PFRDocumentProperty
     * @throws Exception
     */
    public void createAnswerDoc(Doc doc, 
                                List jeDocuments, 
                                PFRPacketIn packet,
                                PFRDocumentProperty prop) throws Exception 
    {
        // A PROTOCOLANSWER property must be configured, otherwise no answer document is made and
        // EPFRDocumentPropertyUnknown is thrown.
        PFRDocumentProperty propAnswerDoc = 
            PFRDocumentProperty.getInstanceByJEDocType(ATTR_DOC_TYPE_PROTOCOL_ANSWER);
        if(propAnswerDoc == null) {
            throw new EPFRDocumentPropertyUnknown(ATTR_DOC_TYPE_PROTOCOL_ANSWER);
        }
        DocType docTypeAnswer = DocType.getDocTypeBySystemName(ATTR_DOC_TYPE_PROTOCOL_ANSWER);
        Doc answerDoc = DocumentFactory.getInstance().createDocument(docTypeAnswer);
        // The "New" fill group, if defined for the answer type, fills the initial field values.
        if (FillGroup.isFillGroupExist(docTypeAnswer, "New")){
            FillGroup fill = FillGroup.getFillGroup(docTypeAnswer, "New");
            fill.processDoc(answerDoc.getContent());
        }
        // The answer's attachment points to the data file of the incoming document's first
        // attachment, so the incoming document must have at least one attachment; the source file
        // is not marked for removal.
        DocAttach docAttach = DocAttach.createDocAttach(prop.getAttachType());
        docAttach.setDataFile(((DocAttach)doc.getContent().getAttachList().get(0)).getDataFile());
        docAttach.setRemoveSource(false);
        // The attachment is named ProtocolAnswer.xml and tagged with the received packet's ID.
        PensUtil.setPFRAttachParams(docAttach, ATTR_PROTOCOL_ANSWER_FILE_NAME, null, null, packet.getPacketID());
        answerDoc.getContent().getAttaches().addAttach(docAttach);

        for (Iterator it = jeDocuments.iterator(); it.hasNext();) {
            Doc jeDoc = (Doc) it.next();
            PensUtil.createLink(answerDoc, jeDoc);
        }
        // The answer is saved after its links to the journal documents are added. It is then
        // linked from the incoming document and addressed to the external organisation with the
        // same system name as the incoming document's organisation.
        answerDoc.save();
        PensUtil.createLink(doc, answerDoc);
        ExternalOrg correspondent =
            ExternalOrg.getExternalOrgBySystemName(doc.getOrg().getSystemName());
        List dest = new ArrayList(1);
        dest.add(new DocDestination(correspondent));
        answerDoc.setDestinations(dest);
        DocumentFactory.getInstance().registerDocumentInCache(answerDoc);
    }


    
    /**
     * Выставление состояния основного документа
     */
    public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception {

        // A single reader is shared by all attachments, so its validation result and file IDs
        // accumulate over every parsed attachment; unsigned attachments are skipped.
        PFRProtocolReader protocolReader = new PFRProtocolReader();
        for (Iterator it = doc.getContent().getAttachList().iterator(); it.hasNext();) {
            DocAttach docAttach = (DocAttach) it.next();
            if(docAttach instanceof PFRNotSignAttach) continue;
            // The stream is closed in the finally block even when parsing fails, and a SAX parse
            // error is rethrown with its line and URI in the message.
            FileInputStream inputStream = new FileInputStream(docAttach.getDataFile());
            try {
                XMLReader xmlReader = SAXTools.createReader(false, "");
                xmlReader.setContentHandler(protocolReader);
                try {
                    SAXTools.parse(xmlReader, inputStream);
                } finally {
                    inputStream.close();
                }
            } catch (SAXParseException ex) {
                throw new Exception("** Parsing error" + ", line " + ex.getLineNumber() + ", uri "
                    + ex.getSystemId() + "   " + ex.getMessage(), ex);
            }
        }
        // State 9 when the protocol validates, otherwise state 6.
        int state = protocolReader.isValidate() ? 9 : 6;
        DocState docState = DocState.getDocStateByID(state);
        List filesId = protocolReader.getIdFiles();
        // The ID_FILE of the first attachment is appended to the file IDs from the protocol, so
        // the incoming file itself gets the same state as the files it lists.
        DocAttach mainDocAttach = (DocAttach)doc.getContent().getAttachList().get(0);
        String pfrId = (String)mainDocAttach.getParam(AttachParam.getParam("ID_FILE"));
        filesId.add(pfrId);
        setStates(docState, filesId);
    }
    
    public File createFileName(File dir, Doc doc, PFRDocumentProperty prop) throws Exception {
        return super.createFileName(dir, doc, prop);
    }
    
   /**
    * Default attachment name for protocols.
    */
   protected String getDefaultAttachName() {
        return "protocol.xml"; 
    }
}
