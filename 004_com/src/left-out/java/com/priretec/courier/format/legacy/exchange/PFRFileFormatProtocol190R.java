/*
 * Handles the protocol document of the 190R exchange format. When sending, addDocs2Packet puts the
 * linked documents into the outgoing packet and the send batch, and it relies on the inherited
 * correspondent field. When receiving, createAnswerDocs wraps the received file in a new
 * PROTOCOLANSWER document and links it to the incoming documents. linkDocs then ties the inherited
 * docs list to the main document and to its VEDUPLPROTOCOL documents. setMainDocState reads the
 * protocol XML and applies one of two state ids to every document the protocol or the original
 * send batch refers to.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.jaxb.AttachDescriptionType;
import com.priretec.courier.format.legacy.xml.jaxb.OpisPachType;
import com.priretec.courier.format.legacy.xml.jaxb.Protocol;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import ru.priretec.core.xml.Jaxb;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;

public class PFRFileFormatProtocol190R extends PFRFileFormatAnswerDoc190R {

    private static final String ATTR_PROTOCOL_ANSWER_FILE_NAME = "ProtocolAnswer.xml";

    /**
     * Collects the VEDUPLPROTOCOL documents already linked to mainDoc and the PROTOCOLANSWER among
     * them; if several answers are linked, the last one wins. It then links each document in the
     * inherited docs list to mainDoc and to every collected VEDUPLPROTOCOL, remembering the last
     * OPISSVED seen. The VEDUPLPROTOCOL link sets are saved once, after all links exist.
     */
    public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {
        List<Doc> svedProtocols = new ArrayList<>();
        Doc protocolAnswer = null;
        Doc opisSved = null;

        for (Link link : mainDoc.getContent().getLinkList()) {
            if (link == null) {
                continue;
            }
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null) {
                continue;
            }
            if (linkDoc.getType().getSystemName().equalsIgnoreCase("VEDUPLPROTOCOL")) {
                svedProtocols.add(linkDoc);
            }

            if (linkDoc.getType().getSystemName().equalsIgnoreCase("PROTOCOLANSWER")) {
                protocolAnswer = linkDoc;
            }
        }
        mainDoc.getContent().getLinks();

        for (Doc doc : docs) {

            CommonUtils.createLink(mainDoc, doc);
            
            for (Doc svedProtocol : svedProtocols) {
              CommonUtils.createLink(svedProtocol, doc);
            }

            if (doc.getType().getSystemName().equalsIgnoreCase("OPISSVED")) {
                opisSved = doc;
            }
        }
          for (Doc svedProtocol : svedProtocols) {
            svedProtocol.getContent().getLinks().save();
          }
        // Runs only when both an OPISSVED and a PROTOCOLANSWER were found. It links the two
        // documents, then copies OrgName and orgSystemName from the OPISSVED onto mainDoc and onto
        // each linked VEDUPLPROTOCOL.
        if ((opisSved != null) && (protocolAnswer != null)) {
            for (Link link : opisSved.getContent().getLinkList()) {
                link.getLinkDoc();
            }
            CommonUtils.createLink(opisSved, protocolAnswer);
            opisSved.getContent().getLinks().save();
            String orgName = opisSved.getContent().getField("OrgName").getValue();
            String orgSystemName = opisSved.getContent().getField("orgSystemName").getValue();
            mainDoc.getContent().getField("OrgName").setValue(orgName);
            mainDoc.getContent().getField("orgSystemName").setValue(orgSystemName);
            
            List<Link> mainDocLinkList = mainDoc.getContent().getLinkList();
            
             for (Link link : mainDocLinkList) {
                if (link == null) {
                     continue;
                    }
                     Doc linkDoc = link.getLinkDoc();
                      // This comparison is case-sensitive, while the first loop uses
                      // equalsIgnoreCase, so a type stored as "veduplprotocol" is collected there
                      // but not updated here.
                      if ((linkDoc == null) || (!linkDoc.getType().getSystemName().equals("VEDUPLPROTOCOL"))) {
                          continue;
                      }
                 
                      linkDoc.getContent().getField("OrgName").setValue(orgName);
                      linkDoc.getContent().getField("orgSystemName").setValue(orgSystemName);
                      // Only the VEDUPLPROTOCOL field sets are saved inside this loop.
                      linkDoc.getContent().getFields().save(linkDoc, false);
                    }
        }
        
    }

    protected String getContentByMainDoc(Doc mainDoc, PFRDocumentProperty pfrDocumentProperty) {
        return getContentByDoc(mainDoc, pfrDocumentProperty);
    }

    /**
     * With no attachments, the content type is the property's default. Otherwise it comes from the
     * lowercased file name of the first attachment: "Report.XML" gives "xml", "a.txt" gives
     * "plain1251", "a.html" gives "html", and "a.htm" falls through to "unknown". The FileName
     * parameter must be present, because toLowerCase is called on it.
     */
    protected String getContentByDoc(Doc doc, PFRDocumentProperty pfrDocumentProperty) {
        if (doc.getContent().getAttachList().isEmpty()) {
            return pfrDocumentProperty.getContentType();
        }
        DocAttach docAttach = (DocAttach) doc.getContent().getAttachList().get(0);
        String fileName = ((String) docAttach.getData().getParam(AttachParam.getParam(AttachParams.FileName))).toLowerCase();
        if (fileName.endsWith(".xml")) {
            return "xml";
        } else if (fileName.endsWith(".txt")) {
            return "plain1251";
        } else if (fileName.endsWith(".html")) {
            return "html";
        }
        return "unknown";
    }

    /**
     * The progress size is the link count plus one and the counter starts at 1. The counter
     * advances before the null checks, so skipped links still move it, and it ends equal to the
     * size.
     */
    protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {
        IProgressIndicator indicator = getProgress(null);
        int progress = 1;
        Object[] progressProp = getProgressProperty(indicator);

        setProgressInfo(indicator, "Шифрование документа " + doc.getType().getName());
        SendBatch sb = createSendBatch(doc);

        List<Link> linkDocs = PensUtil.getLinksDoc(doc);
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
            // Documents that cannot be received, have no property, are not in a packet, or are
            // VEDUPLPROTOCOL take this branch. Within it, only a VEDUPLPROTOCOL whose property is
            // in a packet is packed; all other documents here are skipped.
            if ((!linkDocType.canBeReceived()) || (pfrDocumentProperty == null) || !pfrDocumentProperty.inPacket() || linkDocType.getSystemName().equalsIgnoreCase("VEDUPLPROTOCOL")) {
                if ((pfrDocumentProperty != null) && (pfrDocumentProperty.inPacket()) && (linkDocType.getSystemName().equalsIgnoreCase("VEDUPLPROTOCOL"))) {
                    PFRDocumentOut linkOutDoc = new PFRDocumentOut(linkDoc, getContentByDoc(linkDoc, pfrDocumentProperty));
                    setAttachParam(linkDoc, linkOutDoc.getId(), pfrPacket);

                    PFRDocumentProperty linkDocProp = PFRDocumentProperty.getInstanceByJEDocType(linkDocType.getSystemName());
                    // Both flags default to true and are replaced by the property's values when
                    // the lookup succeeds.
                    boolean zipped = true;
                    boolean crypted = true;
                    if (linkDocProp != null) {
                        zipped = linkDocProp.isZipped();
                        crypted = linkDocProp.isCrypted();
                    }

                    linkOutDoc.setZipped(zipped);
                    linkOutDoc.setCrypted(crypted);

                    // The content is zipped and encrypted according to the flags before the
                    // document joins the packet. Unlike the other branch, this document is also
                    // registered in the send batch.
                    zipAndCryptContentFPRDoc(linkDoc, linkOutDoc, zipped, crypted);
                    pfrPacket.addDocument(linkOutDoc);

                    addLinkDocToSendBatch(sb, linkDoc, this.correspondent);
                }
            } else {
                // Other receivable in-packet documents are added already signed. A ZAPISKA is
                // flagged as an attachment, and a document joins the packet only while its state
                // is the one with id 3001. These documents are not added to the send batch.
                PFRDocumentOut linkOutDoc = PensUtil.getPfrLinkDocOutSign(linkDoc, pfrDocumentProperty);

                if ((linkOutDoc != null) && linkDocType.getSystemName().equalsIgnoreCase("ZAPISKA")) {
                    linkOutDoc.setAttachment(true);
                }

                if ((linkOutDoc != null) && (linkDoc.getState().equals(Session.getCoreManager().getStateManager().getDocStateByID(3001)))) {
                    pfrPacket.addDocument(linkOutDoc);
                }
            }
        }

        // Restores the indicator settings saved at the start, so a caller's progress display is
        // unaffected.
        setProgressProperty(indicator, progressProp);

        return sb;
    }

    /**
     * Throws if no PROTOCOLANSWER property is configured. Otherwise it creates the answer
     * document, applies the "New" fill group when one exists, and attaches the received document's
     * first attachment file as ProtocolAnswer.xml together with the packet id. The answer is saved
     * before any links are made. Each jeDocuments element is cast to Doc, linked to the answer,
     * and has its link set saved. The answer's single destination is the external org that shares
     * the system name of doc's org. The result is a one-element list.
     */
    public List<Doc> createAnswerDocs(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop, ZipFile zip) throws Exception {
        PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.getInstanceByJEDocType("PROTOCOLANSWER");
        if (propAnswerDoc == null) {
            throw new EPFRDocumentPropertyUnknown("PROTOCOLANSWER");
        }
        DocType docTypeAnswer = PfrDocType.fromSystemName("PROTOCOLANSWER");
        Doc answerDoc = DocumentFactory.getInstance().createDocument(docTypeAnswer);
        if (FillGroupManager.getInstance().isFillGroupExist(docTypeAnswer, "New")) {
            FillGroup fill = FillGroupManager.getInstance().getFillGroup(docTypeAnswer, "New");
            fill.processDoc(answerDoc.getContent());
        }

        DocAttach docAttach = PensUtil.createDocAttach(propAnswerDoc.getAttachType());
        docAttach.setDataFile(CommonUtils.getAttachDataFile((DocAttach) doc.getContent().getAttachList().get(0)));
        // setRemoveSource(false) leaves the received document's attachment file in place, since
        // both documents refer to the same data file.
        docAttach.setRemoveSource(false);

        PensUtil.setPFRAttachParams(docAttach, "ProtocolAnswer.xml", null, null, packet.getPacketID());
        answerDoc.getContent().getAttaches().addAttach(docAttach);
        DocumentFactory.getInstance().saveDocument(answerDoc);

        for (Object jeDocument : jeDocuments) {
            Doc jeDoc = (Doc) jeDocument;
            CommonUtils.createLink(jeDoc, answerDoc);
            jeDoc.getContent().getLinks().save();
        }

        CommonUtils.createLink(doc, answerDoc);
        ExternalOrg corr = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(doc.getOrg().getSystemName());
        Session.getCoreManager().getDocDestinationManager().setDestinations(answerDoc, Arrays.asList(new DocDestination[]{new DocDestination(corr)}));

        DocumentFactory.getInstance().registerDocumentInCache(answerDoc);
        return Arrays.asList(new Doc[]{answerDoc});
    }

    public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception {
        Protocol protocol = findProtocolXml(doc);
        if (protocol == null) {
            return;
        }
        // A validated protocol selects state id 3001, any other protocol selects 3000. Without a
        // readable protocol the method changes nothing.
        int state = protocol.isProtocolValidate() ? 3001 : 3000;

        DocState docState = Session.getCoreManager().getStateManager().getDocStateByID(state);
        List<String> idList = new ArrayList<>();
        // OpisPach is read without a null check, unlike AttachDescription below, so the answer
        // document must contain it.
        List<OpisPachType.Pach> pachList = protocol.getAnswerDoc().getOpisPach().getPach();
        for (OpisPachType.Pach pach : pachList) {
            idList.add(pach.getIdDoc());
        }
        AttachDescriptionType attDesc = protocol.getAnswerDoc().getAttachDescription();
        if ((attDesc != null) && (attDesc.getAttach() != null)) {
            for (AttachDescriptionType.Attach attach : attDesc.getAttach()) {
                idList.add(attach.getIdDoc());
            }
        }
        DocAttach mainDocAttach = (DocAttach) doc.getContent().getAttachList().get(0);

        String pfrId = (String) mainDocAttach.getData().getParam("ID_FILE");

        // Every document of the earliest sent batch for this packet gets the state directly. The
        // collected ids, plus the attachment's ID_FILE, are passed to setStates.
        SendBatch firstSendBatch = findFirstSendBatch(mainDocAttach.getData().getTextParam("PACKET_ID"));
        if (firstSendBatch != null) {
            for (Integer idDoc : Session.getCoreManager().getSendBatchManager().getDocsID(firstSendBatch)) {
                DefaultSelectCriteria select = new DefaultSelectCriteria();
                select.addSelectCondition(new DocIdSelectCondition(idDoc));
                for (Doc docToSet : select.getDocList()) {
                    docToSet.setState(docState, docState.getDescription());
                }
            }
        }
        idList.add(pfrId);
        setStates(doc, docState, idList, null);
    }

    /**
     * Parses the first attachment whose type base name is not "PFRNotSign" as a Protocol. Returns
     * null when there are no attachments or all of them are of that type.
     */
    private static Protocol findProtocolXml(Doc doc)
            throws Exception {
        for (DocAttach attach : doc.getContent().getAttachList()) {
            if (!attach.getAttachType().getBaseSystemName().equals("PFRNotSign")) {
                return (Protocol) Jaxb.read(Protocol.class, CommonUtils.getAttachDataFile(attach));
            }
        }
        return null;
    }

    // Earliest sent batch among the documents of the given packet
    private static SendBatch findFirstSendBatch(String packetId) throws Exception {

        // Only the first batch listed for each packet document counts, and only once it is sent. A
        // batch replaces the current choice only if it has a different DBID and a strictly earlier
        // send time. For sent times 5, 3, 3 the second batch is kept and the third is skipped. The
        // result is null when none is sent.
        SendBatch first = null;

        DocIterator docIterPacket = PensUtil.getDocsByPFRPacketId(packetId);
        while (docIterPacket.hasNext()) {
            Doc packetDoc = docIterPacket.next();
            List<SendBatch> listSendBatchByPacketDoc = Session.getCoreManager().getSendBatchManager()
                    .getSendBatchListByDoc(packetDoc);
            if ((!listSendBatchByPacketDoc.isEmpty()) && (listSendBatchByPacketDoc.get(0)).isSended()) {
                SendBatch found = listSendBatchByPacketDoc.get(0);
                if ((first != null) && ((first.getDBID() == found.getDBID()) || (!found.getSendedTime().before(first.getSendedTime())))) {
                    continue;
                }
                first = found;
            }
        }

        return first;
    }

    /**
     * Delegates unchanged to the parent naming rule.
     */
    public File createFileName(File dir, Doc doc, PFRDocumentProperty prop) throws Exception {
        return super.createFileName(dir, doc, prop);
    }

    protected String getDefaultAttachName() {
        return "protocol.xml";
    }

}
