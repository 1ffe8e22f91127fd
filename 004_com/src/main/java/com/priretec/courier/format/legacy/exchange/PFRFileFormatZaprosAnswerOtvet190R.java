/*
 * Builds and reads the acknowledgement packet for a PFR query reply exchange. writeDoc builds the
 * packet around the main document and stores correspondent and mainFileName as fields.
 * addDocs2Packet then walks the linked documents, pulling in a reference document through each
 * answer link, and addSigns adds each qualifying document to the packet and the send batch, using
 * the InOpisPacketInfo built from the links. After the zip is written, linked documents whose type
 * cannot be sent are unsealed. On receiving, linkDocs links the main document to the query and
 * reply documents of the same packet, and no answer documents are created.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.IPFRDocument;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import ru.priretec.core.Log;
import ru.priretec.pens.PensUtil;

public class PFRFileFormatZaprosAnswerOtvet190R extends PFRFileFormatMain190R {

    public void writeDoc(OutputStream os, Doc doc, Org correspondent, PFRDocumentProperty mainDocumentProp) throws Exception {
        // The correspondent must be an ExternalOrg, otherwise the cast throws before the packet is
        // built.
        initCrypto(doc.getOrgOwned(), (ExternalOrg) correspondent);
        PFRPacketOut pfrPacket = new PFRPacketOut(mainDocumentProp.getCryptoType(), mainDocumentProp.getTypeExchange(), mainDocumentProp.getTransactionType());
        PFRDocumentOut mainPFRDoc = getMainFPRDoc(doc, mainDocumentProp);
        mainPFRDoc.setType("подтверждениеПолучения");
        pfrPacket.addDocument(mainPFRDoc);
        pfrPacket.setDocId(getPacketID(mainPFRDoc));
        setAttachParam(doc, mainPFRDoc.getId(), pfrPacket);
        // Must be set before addDocs2Packet, because addSigns passes this field to
        // addLinkDocToSendBatch.
        this.correspondent = correspondent;
        mainFileName = mainDocumentProp.getMainFileName();
        //  добавляем документы приложенные к главному в пакете
        addDocs2Packet(doc, pfrPacket);
        Log.info("Документов в пакете: " + pfrPacket.getDocuments().size());
        createZip(os, doc, mainDocumentProp, pfrPacket, correspondent);
        //Убираем цифровую подпись с документов, которые не отправляем
        List<Link> links = doc.getContent().getLinkList();
        // Covers every linked document whose type cannot be sent, whether or not it was packed.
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
        // Built once from the full link list and shared by every addSigns call in this loop,
        // including those for reference documents reached through answers.
        InOpisPacketInfo inOpisPacketInfo = new InOpisPacketInfo(linkDocs, "PFR_ZAPROS_OTVET");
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
            // For an answer link, the first PFR_ZAPROS_SPRAVKA document linked from the answer is
            // added before the answer itself, and the break skips any later ones. For links answer
            // -> [null, reference A, reference B], A is added, then the answer.
            if (linkDocType.getSystemName().equals("PFR_ZAPROS_ANSWER")) {
                List<Link> answerLinks = linkDoc.getContent().getLinkList();
                for (Link answerLink : answerLinks) {
                    if (answerLink == null) {
                        continue;
                    }
                    Doc answerLinkDoc = answerLink.getLinkDoc();
                    if (answerLinkDoc == null) {
                        continue;
                    }
                    DocType answerLinkDocType = answerLinkDoc.getType();
                    if (answerLinkDocType.getSystemName().equals("PFR_ZAPROS_SPRAVKA")) {
                        addSigns(answerLinkDoc, pfrPacket, sb, inOpisPacketInfo);
                        break;
                    }
                }
            }
            // Runs for every non-null linked document, answers included; addSigns drops those that
            // cannot be received or are not inPacket.
            addSigns(linkDoc, pfrPacket, sb, inOpisPacketInfo);
        }
        // Restores the indicator properties saved at the start.
        setProgressProperty(indicator, progressProp);
        return sb;
    }

    /**
     * Adds linkDoc, and records it in the send batch, only if its type can be received and its
     * property is inPacket. If inOpisPacketInfo knows the document's ID, its zipped, crypted and
     * content type values replace the property's content type.
     */
    protected void addSigns(Doc linkDoc, PFRPacketOut pfrPacket, SendBatch sb, InOpisPacketInfo inOpisPacketInfo) throws Exception {
        DocType linkDocType = linkDoc.getType();
        PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
        if (linkDocType.canBeReceived() && pfrDocumentProperty.inPacket()) {
            PFRDocumentOut linkOutDoc = PensUtil.getPfrLinkDocOutSign(linkDoc, pfrDocumentProperty);
            if (linkOutDoc != null) {
                linkOutDoc.setContentType(pfrDocumentProperty.getContentType());
                IPFRDocument iPFRDocument = inOpisPacketInfo.getIPFRDocument(linkOutDoc.getId());
                if (iPFRDocument != null) {
                    linkOutDoc.setZipped(iPFRDocument.isZipped());
                    linkOutDoc.setCrypted(iPFRDocument.isCrypted());
                    linkOutDoc.setContentType(iPFRDocument.getContentType());
                }
                pfrPacket.addDocument(linkOutDoc);
                addLinkDocToSendBatch(sb, linkDoc, correspondent);
            }
        }

    }

    @Override
    public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {
        String packetId = CommonUtils.getDocumentCirculationID(mainDoc);
        if (packetId.length() == 0) {
            throw new Exception("отстутствует packetId в описании пакета");
        } else {
            DocIterator pfrDocIt = PensUtil.getDocsByPFRPacketId(packetId);
            while (pfrDocIt.hasNext()) {
                Doc findDoc = pfrDocIt.next();
                if (findDoc != null) {
                    if (findDoc.getType().getSystemName().equals("PFR_ZAPROS") || findDoc.getType().getSystemName().equals("PFR_ZAPROS_OTVET")) {
                        CommonUtils.createLink(mainDoc, findDoc);
                    }
                }
            }
        }
    }


    /**
     * Returns an empty list, so receiving this packet creates no answer documents.
     */
    public List<Doc> createAnswerDocs(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop, ZipFile zip) throws Exception {
        return new ArrayList<Doc>(0);
    }

    /**
     * Fixed attach name for this reply acknowledgement format.
     */
    protected String getDefaultAttachName() {
        return "ответКвитанция.xml";
    }
}
