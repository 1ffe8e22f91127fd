/*
 * Builds and reads the acknowledgement packet for a PFR query exchange. On sending, writeDoc packs
 * the main document and its receivable linked documents into a crypted zip and records them in a
 * send batch; it sets the correspondent and mainFileName fields before addDocs2Packet reads
 * correspondent. On receiving, linkDocs parses the answer attach and links it both ways to the
 * query documents with the same PFR document ID. setMainDocState finds the earliest sent batch of
 * the packet and moves its unfinished query documents to ZAPROS_STATE. No answer documents are
 * created.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.jaxb.ZaprosAnswer;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import ru.priretec.core.xml.Jaxb;
import ru.priretec.pens.PensUtil;

public class PFRFileFormatZaprosAnswer190R extends PFRFileFormatMain190R {
    /**
     * State ID that setMainDocState gives to query documents of the earliest sent batch.
     */
    private final static int ZAPROS_STATE = 3;


    public void writeDoc(OutputStream os, Doc doc, Org correspondent, PFRDocumentProperty mainDocumentProp) throws Exception {
        // The correspondent must be an ExternalOrg, otherwise the cast throws before anything is
        // built.
        initCrypto(doc.getOrgOwned(), (ExternalOrg) correspondent);
        PFRPacketOut pfrPacket = new PFRPacketOut(mainDocumentProp.getCryptoType(), mainDocumentProp.getTypeExchange(), mainDocumentProp.getTransactionType());
        PFRDocumentOut mainPFRDoc = getMainFPRDoc(doc, mainDocumentProp);
        mainPFRDoc.setType("подтверждениеПолучения");
        pfrPacket.addDocument(mainPFRDoc);
        // The packet ID is taken from the main PFR document built just above.
        pfrPacket.setDocId(getPacketID(mainPFRDoc));
        setAttachParam(doc, mainPFRDoc.getId(), pfrPacket);
        // Stored as fields before addDocs2Packet, which passes correspondent to
        // addLinkDocToSendBatch; setting them after that call would leave whatever value the field
        // held before.
        this.correspondent = correspondent;
        mainFileName = mainDocumentProp.getMainFileName();
        addDocs2Packet(doc, pfrPacket);
        System.out.println("Документов в пакете:" + pfrPacket.getDocuments().size());
        // Unsealing runs after the zip is created. It touches every linked document whose type
        // cannot be sent, whether or not it went into the packet.
        createZip(os, doc, mainDocumentProp, pfrPacket, correspondent);
        //Убираем цифровую подпись с документов, которые не отправляем
        List<Link> links = doc.getContent().getLinkList();
        for (Link link : links) {
            if (link == null) {
                continue;
            }
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null) {
                continue;
            }
            if (!linkDoc.getType().canBeSended()) {
                linkDoc.setSealed(false);
            }
        }
    }

    @Override
    protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {
        IProgressIndicator indicator = getProgress(null);
        int progress = 1;
        Object[] progressProp = getProgressProperty(indicator);
        setProgressInfo(indicator, "Шифрование документа " + doc.getType().getName());
        SendBatch sb = createSendBatch(doc);
        List<Link> linkDocs = doc.getContent().getLinkList();
        setProgressSize(indicator, linkDocs.size() + 1);
        setProgress(indicator, progress);
        for (Link link : linkDocs) {
            progress++;
            setProgress(indicator, progress);
            if (link == null) {
                continue;
            }
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null) {
                continue;
            }
            DocType linkDocType = linkDoc.getType();
            PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
            if (linkDocType.canBeReceived() && pfrDocumentProperty.inPacket()) {
                PFRDocumentOut linkOutDoc = PensUtil.getPfrLinkDocOutSign(linkDoc, pfrDocumentProperty);
                if (linkOutDoc != null) {
                    linkOutDoc.setContentType(pfrDocumentProperty.getContentType());
                    pfrPacket.addDocument(linkOutDoc);
                    addLinkDocToSendBatch(sb, linkDoc, correspondent);
                }
            }
        }
        // Restores the indicator properties saved at the start, so the caller's progress display
        // is left as it was.
        setProgressProperty(indicator, progressProp);
        return sb;
    }


    /**
     * Returns an empty list, so receiving this packet creates no answer documents.
     */
    public List<Doc> createAnswerDocs(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop, ZipFile zip) throws Exception {
        return new ArrayList<Doc>(0);
    }

    /**
     * Requires at least one attach on doc, since the first attach supplies PACKET_ID; an empty
     * attach list makes get(0) throw. Of the packet's documents, only those whose first send batch
     * is already sent are considered. If none is found the method returns without changing any
     * state.
     */
    public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception {
        DocAttach mainDocAttach = doc.getContent().getAttachList().get(0);
        SendBatch firstSendBatch = null;
        DocIterator docIterPacket = PensUtil.getDocsByPFRPacketId(mainDocAttach.getData().getTextParam("PACKET_ID"));
        while (docIterPacket.hasNext()) {
            Doc packetDoc = docIterPacket.next();
            List<SendBatch> listSendBatchByPacketDoc = Session.getCoreManager().getSendBatchManager().getSendBatchListByDoc(packetDoc);
            if (!listSendBatchByPacketDoc.isEmpty() && listSendBatchByPacketDoc.get(0).isSended()) {
                SendBatch foundedSendBatch = listSendBatchByPacketDoc.get(0);
                // The first candidate is always taken; later ones replace it only when they are a
                // different batch sent earlier, so the loop ends holding the earliest sent batch
                // found.
                if (firstSendBatch == null ||
                        firstSendBatch.getDBID() != foundedSendBatch.getDBID()
                                && foundedSendBatch.getSendedTime().before(firstSendBatch.getSendedTime())) {
                    firstSendBatch = foundedSendBatch;
                }
            }
        }
        if (firstSendBatch == null) {
            return;
        }
        // добиваем недобитые запросы
        for (Integer idDoc : Session.getCoreManager().getSendBatchManager().getDocsID(firstSendBatch)) {
            DefaultSelectCriteria select = new DefaultSelectCriteria();
            select.addSelectCondition(new DocIdSelectCondition(idDoc));
            for (Doc docToSet : (List<Doc>) select.getDocList()) {
                if (docToSet.getType().getSystemName().equalsIgnoreCase("PFR_ZAPROS")
                        && docToSet.getStateID() != 3001
                        && docToSet.getStateID() != 4
                        && docToSet.getStateID() != 3000) {
                    docToSet.setState(Session.getCoreManager().getStateManager().getDocStateByID(ZAPROS_STATE));
                }
            }
        }
    }

    /**
     * Each attach except those of base type PFRNotSign is parsed as ZaprosAnswer, and the last one
     * parsed is used. With no such attach the method throws; an empty document ID also throws,
     * otherwise matching queries are linked.
     */
    public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {
        ZaprosAnswer zaprosAnswer = null;
        for (DocAttach docAttach : mainDoc.getContent().getAttachList()) {
            if (docAttach.getAttachType().getBaseSystemName().equals("PFRNotSign")) {
                continue;
            }
            zaprosAnswer = Jaxb.read(ZaprosAnswer.class, CommonUtils.getAttachDataFile(docAttach));
        }
        if (zaprosAnswer == null) {
            throw new Exception("отсутствуют данные документа письмоКвитанция");
        }
        String docId = zaprosAnswer.getDocId();
        if (docId.length() == 0) {
            throw new Exception("отстутствует тег идентификаторПисьма в документе письмоКвитанция");
        } else {
            linkDocByPFRID(mainDoc, docId);
        }
    }

    /**
     * Every PFR_ZAPROS document with the given PFR document ID gets links in both directions with
     * mainDoc and has its content reset, while other types are skipped. A null from the iterator
     * throws at that point, after earlier matches are already linked.
     */
    protected void linkDocByPFRID(Doc mainDoc, String docId) throws Exception {
        List<Doc> docsForSetState = new ArrayList<Doc>();
        DocIterator pfrDocIt = PensUtil.getDocsByPFRDocId(docId);
        while (pfrDocIt.hasNext()) {
            Doc findDoc = pfrDocIt.next();
            if (findDoc != null) {
                if (findDoc.getType().getSystemName().equals("PFR_ZAPROS")) {
                    docsForSetState.add(findDoc);
                    CommonUtils.createLink(mainDoc, findDoc);
                    CommonUtils.createLink(findDoc, mainDoc);
                    findDoc.getContent().resetContent();
                }
            } else {
                throw new Exception("Принят ответ, на не отправляемый документ. Документ не найдент !");
            }
        }
    }

    /**
     * Fixed attach name for this acknowledgement format.
     */
    protected String getDefaultAttachName() {
        return "запросКвитанция.xml";
    }
}
