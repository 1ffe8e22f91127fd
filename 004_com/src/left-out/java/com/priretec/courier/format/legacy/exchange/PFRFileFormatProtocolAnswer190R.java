/*
 * Handles the protocol-answer document of the 190R exchange format. On sending, writeDoc builds a
 * packet from the main document and its linked PROTOCOL and VEDUPLPROTOCOL documents, zips it, and
 * unseals linked documents that cannot be sent. On receiving, linkDocs reads the package
 * description from the main attachment and finds the documents sharing its packet id. It links
 * those documents and copies the PROTOCOL file, and addLinksToMainDocs then links the main-file
 * documents of the matched counterparts. No answer documents are created and no states are set for
 * this type.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.IPFRDocument;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionReader;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import ru.priretec.pens.PensUtil;
import ru.priretec.pfr.packet.PackageDescription;

public class PFRFileFormatProtocolAnswer190R extends PFRFileFormatMain190R {

    /**
     * The order matters. The packet id comes from the main document, and correspondent and
     * mainFileName are set before addDocs2Packet, which reads correspondent. createZip runs only
     * after every document has been added. Afterwards, linked documents whose type cannot be sent
     * are unsealed.
     */
    public void writeDoc(OutputStream os, Doc doc, Org correspondent, PFRDocumentProperty mainDocumentProp) throws Exception {
        PFRPacketOut pfrPacket = new PFRPacketOut(mainDocumentProp.getCryptoType(),
                mainDocumentProp.getTypeExchange(), mainDocumentProp.getTransactionType());

        PFRDocumentOut mainPFRDoc = getMainFPRDoc(doc, mainDocumentProp);
        pfrPacket.setDocId(getPacketID(mainPFRDoc));
        setAttachParam(doc, mainPFRDoc.getId(), pfrPacket);

        this.correspondent = correspondent;
        this.mainFileName = mainDocumentProp.getMainFileName();

        addDocs2Packet(doc, pfrPacket);

        System.out.println("Документов в пакете:" + pfrPacket.getDocuments().size());

        createZip(os, doc, mainDocumentProp, pfrPacket, correspondent);

        List<Link> links = PensUtil.getLinksDoc(doc);
        for (Link link : links) {
            if (link == null) {
                continue;
            }
            Doc linkDoc = link.getLinkDoc();
            if ((linkDoc == null) || (linkDoc.getType().canBeSended())) {
                continue;
            }
            linkDoc.setSealed(false);
        }
    }

    /**
     * Unlike the protocol format, ".xml" is not recognised here and yields "unknown". The FileName
     * parameter must be present, because toLowerCase is called on it.
     */
    protected String getContentByDoc(Doc doc, PFRDocumentProperty pfrDocumentProperty) {
        if (doc.getContent().getAttachList().isEmpty()) {
            return pfrDocumentProperty.getContentType();
        }
        DocAttach docAttach = (DocAttach) doc.getContent().getAttachList().get(0);
        String fileName = ((String) docAttach.getData().getParam(AttachParams.FileName)).toLowerCase();
        if (fileName.endsWith(".txt")) {
            return "plain1251";
        } else if (fileName.endsWith(".html")) {
            return "html";
        }
        return "unknown";
    }

    protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {
        IProgressIndicator indicator = getProgress(null);
        int progress = 1;
        Object[] progressProp = getProgressProperty(indicator);

        setProgressInfo(indicator, "Шифрование документа " + doc.getType().getName());
        SendBatch sb = createSendBatch(doc);

        List<Link> linkDocs = PensUtil.getLinksDoc(doc);
        setProgressSize(indicator, linkDocs.size() + 1);
        setProgress(indicator, progress);

        // Built over the same links with "PROTOCOL", it supplies the packet-description entry used
        // below to override each document's zip, crypt and content-type settings by document id.
        InOpisPacketInfo inOpisPacketInfo = new InOpisPacketInfo(linkDocs, "PROTOCOL");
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
            // Only receivable, in-packet PROTOCOL or VEDUPLPROTOCOL documents are sent. Each is
            // added both to the packet and to the send batch.
            if ((linkDocType.canBeReceived()) && (pfrDocumentProperty != null) && pfrDocumentProperty.inPacket() && ((linkDocType.getSystemName().equalsIgnoreCase("PROTOCOL")) || (linkDocType.getSystemName().equalsIgnoreCase("VEDUPLPROTOCOL")))) {
                PFRDocumentOut linkOutDoc = PensUtil.getPfrLinkDocOutSign(linkDoc, pfrDocumentProperty);
                if (linkOutDoc != null) {
                    // The content type is first set from the attachment name, then replaced by the
                    // description entry when one matches the document id.
                    linkOutDoc.setContentType(getContentByDoc(linkDoc, pfrDocumentProperty));
                    IPFRDocument iPFRDocument = inOpisPacketInfo.getIPFRDocument(linkOutDoc.getId());
                    if (iPFRDocument != null) {
                        linkOutDoc.setZipped(iPFRDocument.isZipped());
                        linkOutDoc.setCrypted(iPFRDocument.isCrypted());
                        linkOutDoc.setContentType(iPFRDocument.getContentType());
                    }
                    pfrPacket.addDocument(linkOutDoc);
                    addLinkDocToSendBatch(sb, linkDoc, this.correspondent);
                }
            }
        }
        setProgressProperty(indicator, progressProp);

        return sb;
    }

    /**
     * This type produces no answer documents, and setMainDocState below leaves all states
     * unchanged.
     */
    public List<Doc> createAnswerDocs(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop, ZipFile zip) throws Exception {
        return new ArrayList<>(0);
    }

    public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception {
    }

    /**
     * The packet id comes from the package description stored in the main document's first
     * attachment. A null document from the iterator aborts with an exception. Each matching
     * PROTOCOL, OPISSVED or VEDUPLPROTOCOL is linked and has its content reset. A PROTOCOL also
     * contributes a copy of its first attachment, named by getDefaultAttachName, which is appended
     * to the main document's attachment list; a new list is created when that list is null.
     */
    public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {
        List<Doc> linkDocs = new ArrayList<>(1);

        DocAttach docAttach = (DocAttach) mainDoc.getContent().getAttachList().get(0);
        PFRPackageDescriptionReader packageDescriptionReader = PackageDescription.read(CommonUtils.getAttachDataFile(docAttach));

        String packetID = packageDescriptionReader.getPacketId();
        DocIterator pfrDocIt = PensUtil.getDocsByPFRPacketId(packetID);

        while (pfrDocIt.hasNext()) {
            Doc findDoc = pfrDocIt.next();
            if (findDoc == null) {
                throw new Exception("Принят ответ, на не отправляемый документ. Документ не найдент !");
            }

            if ((findDoc.getType().getSystemName().equalsIgnoreCase("PROTOCOL"))
                    || (findDoc.getType().getSystemName().equalsIgnoreCase("OPISSVED"))
                    || (findDoc.getType().getSystemName().equalsIgnoreCase("VEDUPLPROTOCOL"))) {
                CommonUtils.createLink(mainDoc, findDoc);
                findDoc.getContent().resetContent();

                if (findDoc.getType().getSystemName().equalsIgnoreCase("PROTOCOL")) {
                    DocAttach newDocAttach = PensUtil.createDocAttach(prop.getAttachType());
                    newDocAttach.setRemoveSource(true);
                    newDocAttach.setDataFile(CommonUtils.getAttachDataFile((DocAttach) findDoc.getContent().getAttachList().get(0)));
                    PensUtil.setPFRAttachParams(newDocAttach, getDefaultAttachName(), newDocAttach.getAttachType().getName(), null, packetID);

                    List<DocAttach> list = mainDoc.getContent().getAttachList();
                    if (list == null) {
                        list = new ArrayList<>(1);
                    }
                    list.add(newDocAttach);
                    mainDoc.getContent().setAttachList(list);
                }

                linkDocs.add(findDoc);
            }
        }
        addLinksToMainDocs(mainDoc, linkDocs);
    }

    /**
     * Links recieveDoc to the main-file counterparts of the first receivable and the first
     * sendable document. One document can satisfy both flags in the same pass and be linked twice.
     * The loop stops as soon as both kinds are found.
     */
    private void addLinksToMainDocs(Doc recieveDoc, List<Doc> linkDocs) throws Exception {
        boolean findInputDoc = false;
        boolean findOutputDoc = false;
        for (Doc doc : linkDocs) {
            if (doc == null) {
                continue;
            }
            if ((doc.getType().canBeReceived()) && (!findInputDoc)) {
                findInputDoc = true;
                linkToMainDoc(recieveDoc, doc);
            }
            if ((doc.getType().canBeSended()) && (!findOutputDoc)) {
                findOutputDoc = true;
                linkToMainDoc(recieveDoc, doc);
            }
            if ((findInputDoc) && (findOutputDoc)) {
                return;
            }
        }
    }

    protected void linkToMainDoc(Doc recieveDoc, Doc doc)
            throws Exception {
        Doc linkDoc = findMainLinkDoc(doc, recieveDoc);
        if (linkDoc != null) {
            CommonUtils.createLink(recieveDoc, linkDoc);
            linkDoc.getContent().resetContent();
        }
    }

    /**
     * Returns the first linked document that has a main-file property, is not recieveDoc, and
     * matches doc's receive and send flags exactly. For example, for a receive-only doc, a
     * send-only main-file link is skipped. Returns null if no link matches.
     */
    protected Doc findMainLinkDoc(Doc doc, Doc recieveDoc) throws Exception {
        for (Link link : PensUtil.getLinksDoc(doc)) {
            if (link == null) {
                continue;
            }
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null) {
                continue;
            }
            PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
            if ((prop == null) || (!prop.isMainFile()) || (linkDoc.equals(recieveDoc)) || (linkDoc.getType().canBeReceived() != doc.getType().canBeReceived()) || (linkDoc.getType().canBeSended() != doc.getType().canBeSended())) {
                continue;
            }
            return linkDoc;
        }
        return null;
    }

    /**
     * This name is given to the PROTOCOL attachment copied in linkDocs.
     */
    protected String getDefaultAttachName() {
        return "ProtocolAnswer.xml";
    }

}
