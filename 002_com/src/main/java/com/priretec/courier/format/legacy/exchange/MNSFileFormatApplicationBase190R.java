/*
 * Builds the answer to an incoming application packet. createAnswerDoc creates a delivery-advice
 * document, fills its fields, attaches an IzOn XML produced by MNSUtils and links it to the
 * incoming document and related ones. It then saves the document and addresses it to the sender's
 * organization. getDocumentType supplies the type word written into the answer and is overridden
 * in subclasses. The two getAttachFileName methods derive the answer file name from the name of
 * the incoming main attachment.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon.IzOn;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.exceptions.EMNSDocumentPropertyUnknown;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatApplicationBase190R extends MNSFileFormatMain190R {

    protected String getDocumentType() {
        return "заявление";
    }

    @Override
    protected String getAttachFileName(String codeNO, String mainFileName, String docType) throws SQLException {
        // The prefix joins the first two underscore-separated parts of the incoming name without a
        // separator: for "AA_BB_CC.xml", index is 2, giving "IZ_" + "AA" + "BB" = "IZ_AABB". A
        // null name leaves just "IZ_", and a name with fewer than two underscores makes substring
        // throw.
        String attachName = "IZ_";
        if (mainFileName != null) {
            int index = mainFileName.indexOf("_");
            attachName += mainFileName.substring(0, index);
            attachName += mainFileName.substring(index + 1, mainFileName.indexOf("_", index + 1));
        }
        return generateTheRestOfFileName(attachName, codeNO);
    }

    @Override
    public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc doc, List<Doc> jeDocuments,
                                MNSPacketIn packet, MNSDocumentProperty prop) throws Exception {
        DocType docType = Session.getCoreManager().getDocTypeManager().getType(getDocTypeDeliveryAdvice());

        Doc answerDoc = DocumentFactory.getInstance().createDocument(docType);
        answerDoc.setName(new StringBuilder().append(getExchangeTypeForAnswerDoc()).append("->")
                .append(getTransactionTypeForAnswerDoc()).toString());

        // The answer doc is given the exchange and transaction types that also form its name, plus
        // this class's document type; the property lookup below reads these fields.
        setFields(answerDoc, getExchangeTypeForAnswerDoc(), getTransactionTypeForAnswerDoc(), getDocumentType());
        CommonUtils.changeOnwerByUser(answerDoc, doc.getOwner());

        // The "New" fill group of the delivery-advice type runs on the new content only when it is
        // configured for that type.
        if (FillGroupManager.getInstance().isFillGroupExist(docType, "New")) {
            FillGroup it = FillGroupManager.getInstance().getFillGroup(docType, "New");
            it.processDoc(answerDoc.getContent());
        }

        // The file name is derived from the incoming document's main attachment, and the KPP is
        // the first of the current organization's KPP values.
        IzOn deliveryAdvice = MNSUtils.getDeliveryAdviceWithPrefixIZ501(packet,
                getEMailFromOrg(doc.getOrgOwned()),
                getAttachFileName(ExchangeUtil.getSystemNameNO(), getAttachFileName(doc), doc.getType().getSystemName()),
                getDocumentType(),
                MNSUtils.getKPPBySystemName(Session.getSession().getCurrentOrg().getSystemName()).get(0),
                MNSUtils.getInnBySystemName(Session.getSession().getCurrentOrg().getSystemName()),
                doc.getOrg().getSystemName(),
                doc.getOrgOwned().getName());
        // The lookup reads the answer doc's exchange fields, so it must follow setFields; a
        // missing MNSDocProperty row aborts before any file is written.
        MNSDocumentProperty mnsDocumentProperty =
                MNSDocumentProperty.getInstanceByFieldExchange(MNSUtils.getFieldsForExchange(answerDoc.getContent()));

        if (mnsDocumentProperty == null) {
            // произошла ошибка при настройке модели.
            throw new EMNSDocumentPropertyUnknown(
                    "Ошибка настройки модели! Нет необходимой записи в таблице MNSDocProperty ",
                    packet.getTransactionType(), answerDoc.getType().getSystemName());
        }

        // The XML goes to a temp file that is deleted if saving fails; on success the file is
        // handed to the attachment with removeSource set.
        File answerFile = File.createTempFile("xml", null);
        try {
            XMLPersistence.save(deliveryAdvice, answerFile.getAbsolutePath(), "Windows-1251");
        } catch (Exception e) {
            answerFile.delete();
            throw e;
        }

        DocAttach docAttach = MNSUtils.getDocAttach(mnsDocumentProperty.getAttachType(), true);
        docAttach.setDataFile(answerFile);
        docAttach.setRemoveSource(true);
        docAttach.getData().setTextParam("PACKET_ID", packet.getPacketID());
        // The attachment's file name is the IzOn IdFile plus ".xml", so the stored name matches
        // the identifier inside the XML.
        MNSUtils.setMNSAttachParams(docAttach, packet, deliveryAdvice.getIdFile() + ".xml", null);

        answerDoc.getContent().getAttaches().addAttach(docAttach);

        CommonUtils.createLink(answerDoc, doc);

        Doc superMainDoc = null;
        // Of all documents sharing the packet's transaction ID, the one with the smallest DBID is
        // also linked to the answer.
        for (Doc it : MNSUtils.getDocsByTransactionID(packet.getPacketID())) {
            if (superMainDoc == null || it.getDBID() < superMainDoc.getDBID()) {
                superMainDoc = it;
            }
        }
        if (superMainDoc != null) {
            CommonUtils.createLink(answerDoc, superMainDoc);
        }

        DocumentFactory.getInstance().saveDocument(answerDoc);

        // The destination is the external organization whose system name equals the incoming
        // document's organization, set after the answer is saved.
        ExternalOrg correspondent = Session.getCoreManager().getOrgManager()
                .getExternalOrgBySystemName(doc.getOrg().getSystemName());
        List<DocDestination> dest = new ArrayList<DocDestination>(1);
        dest.add(new DocDestination(correspondent));
        Session.getCoreManager().getDocDestinationManager().setDestinations(answerDoc, dest);

        // Only the first MNS_CONFIRMATION document in jeDocuments is linked, in both directions.
        for (Doc docToLink : jeDocuments) {
            if (docToLink.getType().getSystemName().equalsIgnoreCase("MNS_CONFIRMATION")) {
                CommonUtils.createLink(answerDoc, docToLink);
                CommonUtils.createLink(docToLink, answerDoc);
                break;
            }
        }
    }

    public String getAttachFileName(Doc doc) {
        // Returns the FileName of the first attachment that neither starts with "TR" nor equals
        // packageDescription.xml ignoring case, or null when no attachment qualifies.
        for (DocAttach da : doc.getContent().getAttachList()) {
            if (!da.getData().getTextParam(AttachParams.FileName).startsWith("TR")
                    && !da.getData().getTextParam(AttachParams.FileName).equalsIgnoreCase("packageDescription.xml")) {
                return da.getData().getTextParam(AttachParams.FileName);
            }
        }
        return null;
    }

}
