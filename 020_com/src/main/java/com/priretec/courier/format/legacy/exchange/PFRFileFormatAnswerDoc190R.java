/*
 * Handles incoming PFR answer documents. setMainDocState parses each signed attachment of the
 * answer as XML and takes the PFR file ids it lists. It then finds the local documents registered
 * under those ids, moves them to the state configured for the answer type, and does the same for
 * one linked OPISSVED document. The touched documents accumulate in docs, and linkDocs then links
 * the answer to all of them, so it must run after setMainDocState on the same instance. For
 * outgoing packets linked CARDRECORD documents are added; subclasses change only the default
 * attachment name.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.pfr.PFRAnswerDocReader;
import com.priretec.util.xml.SAXTools;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ru.priretec.pens.PensUtil;

public class PFRFileFormatAnswerDoc190R extends PFRFileFormatMain190R {

    /**
     * Filled by setStates and setStateToOpissved and read by linkDocs; nothing in this class
     * clears it, so documents from every call on the instance are kept.
     */
    protected final List docs = new ArrayList();
    /** Index in docs of the first document collected by the latest setStates call. */
    private int firstIndex;

    /**
     * Builds the send batch for inDoc and adds to the packet each linked document whose type can
     * be received, has a PFRDocProperty row marked in-packet and is a CARDRECORD; other links are
     * skipped.
     */
    protected SendBatch addDocs2Packet(Doc inDoc, PFRPacketOut packet)
            throws Exception {

        SendBatch sb = createSendBatch(inDoc);
        List links = Link.getLinkList(inDoc);
        for (Iterator it = links.iterator(); it.hasNext();) {
            Link link = (Link) it.next();
            if (link == null)
                continue;
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null)
                continue;
            DocType docType = linkDoc.getType();
            PFRDocumentProperty docProperty = PFRDocumentProperty
                    .getInstanceByJEDocType(linkDoc.getType().getSystemName());
            if (docType.canBeReceived() && docProperty != null && docProperty.inPacket()) {
                if(docType.getSystemName().equalsIgnoreCase("CARDRECORD")){
                    PFRDocumentOut linkDoc2PFRDoc = PensUtil.getPfrLinkDocOutSign(
                            linkDoc, docProperty);
                    packet.addDocument(linkDoc2PFRDoc);
                    addLinkDocToSendBatch(sb, linkDoc, correspondent);
                }
            }
        }
        return sb;
    }

    // Подтверждение документа и Подтверждение картотечной записи содержат в
    // присоединенном файле ссылку на подтверждаемый документ
    public void createAnswerDoc(Doc mainDoc, List jeDocuments,
                                PFRPacketIn pfrPacket,
                                PFRDocumentProperty docProperty)
            throws Exception {

    }

    public void setMainDocState(Doc mainDoc, PFRDocumentProperty docProperty)
            throws Exception {
        Integer id = docProperty.getMainDocState();
        // No configured state means the answer changes nothing and no attachment is parsed.
        if (id == null)
            return;
        DocState docState = DocState.getDocStateByID(id);
        for (Iterator dai = mainDoc.getContent().getAttachList().iterator(); dai.hasNext();) {
            DocAttach docAttach = (DocAttach) dai.next();
            // PFRNotSignAttach attachments are not read for file ids.
            if (docAttach instanceof PFRNotSignAttach) {
                continue;
            }

            // создаем XML - ридер для присоединенного файла
            PFRAnswerDocReader answerDocReader = new PFRAnswerDocReader();
            FileInputStream stream = new FileInputStream(docAttach
                    .getDataFile());
            try { // создаем парсер сразу не пытаясь догадаться что
                // это
                XMLReader xmlReader = SAXTools.createReader(false, "");
                xmlReader.setContentHandler(answerDocReader);
                try { // произведение парсинга данных ...
                    SAXTools.parse(xmlReader, stream);
                } finally {
                    stream.close();
                }
            } catch (SAXParseException ex) {
                // Parse errors are rethrown with the line, system id and parser message so the
                // faulty attachment can be located.
                throw new Exception(new StringBuffer("** Parsing error")
                                .append(", line ").append(
                                ex.getLineNumber()).append(", uri ").append(
                                ex.getSystemId()).append("   ").append(
                                ex.getMessage()).toString(), ex);
            }
            List filesId = answerDocReader.getIdFiles();
            // Called once per parsed attachment, so each attachment starts a new firstIndex.
            this.setStates(docState, filesId);
        }
    }

    protected void setStates(DocState docState, List filesId)
            throws Exception {
        // Marks where this call's documents start, so setStateToOpissved looks at the first of
        // them and not at one from an earlier call.
        firstIndex = docs.size();
        for (Iterator f = filesId.iterator(); f.hasNext();) {
            String fileId = (String) f.next();
            // One PFR file id may map to several local document ids; each is handled.
            List ids = PensUtil.getDocIdByPFRId(fileId);
            for (Iterator id = ids.iterator(); id.hasNext();) {
                Integer docId = (Integer) id.next();
                Doc findDoc = PensUtil.getDoc(docId);
                if (findDoc == null)
                    throw new Exception(
                            "Принят ответ, на не отправляемый документ. Документ с ID "
                                    + docId + " не найдент !");
                // Documents whose type can be received are skipped and not collected.
                if (!findDoc.getType().canBeReceived()) {
                    int mainDocDBID = findDoc.getState().getDBID();
                    // при состоянии ответа 5 документы в состояниях 4, 6 и 9 не меняются
                    if (docState.getDBID() == 5) {
                        switch (mainDocDBID) {
                            case 4:
                            case 6:
                            case 9:
                                break;
                            default:
                                findDoc.setState(docState);
                        }
                    } else
                        findDoc.setState(docState);
                    this.docs.add(findDoc);
                }
            }
        }
        // Runs once per call, after all ids, and may append one more document.
        setStateToOpissved(docState);
    }

    /**
     * Uses only the first document collected by the latest setStates call and handles only its
     * first OPISSVED link. Unlike setStates, states 4, 6 and 9 are kept whatever the answer state
     * is.
     */
    protected void setStateToOpissved(DocState docState) throws Exception {
        // Nothing was collected by the latest setStates call, so there is no document to follow.
        if (docs.size() <= firstIndex || docs.get(firstIndex) == null) {
            return;
        }
        Doc doc = (Doc) docs.get(firstIndex);
        List links = Link.getLinkList(doc);
        for (Iterator it = links.iterator(); it.hasNext();) {
            Link link = (Link) it.next();
            if (link == null) {
                continue;
            }
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null)
                continue;
            if (!"OPISSVED".equalsIgnoreCase(linkDoc.getType().getSystemName())) {
                continue;
            }
            int mainDocDBID = linkDoc.getState().getDBID();
            if (mainDocDBID != 9
                    && mainDocDBID != 4
                    && mainDocDBID != 6) {
                linkDoc.setState(docState);
            }
            // Collected even when its state is kept, so linkDocs links it too; break stops after
            // the first OPISSVED link.
            this.docs.add(linkDoc);
            break;
        }
    }

    /**
     * Links mainDoc to every collected document and saves each document's links; does nothing if
     * setMainDocState collected none.
     */
    public void linkDocs(Doc mainDoc, PFRDocumentProperty docProperty)
            throws Exception {
        if (this.docs.size() == 0)
            return;
        for (Iterator it = docs.iterator(); it.hasNext();) {
            Doc doc = (Doc) it.next();
            PensUtil.createLink(mainDoc, doc);
            doc.getContent().getLinks().save();
        }
    }

    /**
     * Fixed name answerDoc.xml; subclasses override it to give their own name.
     */
    protected String getDefaultAttachName() {
        return new StringBuffer().append("answerDoc").append(".xml").toString();
    }
}
