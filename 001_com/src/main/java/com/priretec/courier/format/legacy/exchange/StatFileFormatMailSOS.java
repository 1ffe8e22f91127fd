/*
 * Answers an incoming mail packet with an operator-confirmation document. The confirmation XML
 * copies the packet's sender, recipient and exchange ID. For each listed document it records the
 * ID, the type and the signature contents read from the packet zip. The XML is saved to a temp
 * file and attached to a new document of the confirmation type. That document is linked to the
 * incoming one, saved, addressed back to the incoming document's organisation, and registered in
 * the document cache.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.legacy.fomat.StatPacketIn;
import com.priretec.courier.format.legacy.xml.stat.jaxb.Document;
import com.priretec.courier.format.legacy.xml.stat.jaxb.DocumentPropertys;
import com.priretec.courier.format.legacy.xml.stat.jaxb.Documents;
import com.priretec.courier.format.legacy.xml.stat.jaxb.DocumentsOperatorConfirmation;
import com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.xml.stat.jaxb.Packet;
import com.priretec.courier.format.legacy.xml.stat.jaxb.SignOperator;
import com.priretec.courier.format.legacy.xml.stat.jaxb.SignProperty;
import com.priretec.courier.format.legacy.xml.stat.jaxb.Subject;
import com.priretec.courier.format.legacy.xml.stat.jaxb.TagValue;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

public class StatFileFormatMailSOS extends StatFileFormatMail {

    /**
     * This is the attachment file name for the confirmation XML.
     */
    private String SOSCOMNFIRMATION_ATTACH_FILE_NAME = "подтверждение.xml";

    @Override
    public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc doc, List<Doc> jeDocuments, StatPacketIn packet, StatDocumentProperty prop_) throws Exception {
        DocType docType = DocType.getType(ExchangeUtil.DOC_TYPE_STAT_SOSCOMNFIRMATION);
        Doc answerDoc = DocumentFactory.getInstance().createDocument(docType);
        // The "New" fill group initialises the answer's fields only when one is defined for the
        // confirmation type.
        if (FillGroup.isFillGroupExist(docType, "New")) {
            FillGroup fill = FillGroup.getFillGroup(docType, "New");
            fill.processDoc(answerDoc.getContent());
        }
        DocumentsOperatorConfirmation operatorConfirmation = new DocumentsOperatorConfirmation();
        Packet deliveryPacket = new Packet();
        // The send date is the current time in the exchange's XML date-time format.
        operatorConfirmation.setOperSendDate(new TagValue(ExchangeUtil.ATTR_DATE_TIME_XML.format(new Date())));

        String senderSystemName = opisPacket.getSender().getSubjectID();
        String senderType = opisPacket.getSender().getSubjectType();
        // Both sender and recipient must be known to the local org manager, because the name is
        // read from the returned organisation without a null check.
        String senderName = Session.getCoreManager().getOrgManager().getOrgBySystemName(senderSystemName).getName();
        // Each party is written as system name, type, name and natural ID, all derived from the
        // packet's subject ID.
        deliveryPacket.setSender(new Subject(new TagValue(senderSystemName), new TagValue(senderType), new TagValue(senderName), new TagValue(ExchangeUtil.getNaturalID(senderSystemName))));
        String recipientSystemName = opisPacket.getRecipient().getSubjectID();
        String recipientType = opisPacket.getRecipient().getSubjectType();
        String recipientName = Session.getCoreManager().getOrgManager().getOrgBySystemName(recipientSystemName).getName();
        deliveryPacket.setRecipient(new Subject(new TagValue(recipientSystemName), new TagValue(recipientType), new TagValue(recipientName), new TagValue(ExchangeUtil.getNaturalID(recipientSystemName))));
        Documents documentsOperator = new Documents();
        documentsOperator.setExchangeID(new TagValue(opisPacket.getDocumentsID()));
        List<DocumentPropertys> documentsProperty = opisPacket.getDocument();
        // One confirmation entry is produced per listed document, in the packet's order. Documents
        // without sign properties get no signs.
        for (DocumentPropertys documentPropertys : documentsProperty) {
            Document document = new Document();
            document.setDocumentID(documentPropertys.getDocumentID());
            document.setDocumentType(documentPropertys.getDocumentType());
            List<SignProperty> signProperty = documentPropertys.getSignProperty();
            if (signProperty != null && !signProperty.isEmpty()) {
                for (SignProperty property : signProperty) {
                    SignOperator signOperator = new SignOperator();
                    signOperator.setRole(property.getRole());
                    // Each signature's content is read from the zip entry named by the sign
                    // property's file name.
                    signOperator.setSignContent(getSignContent(property.getFileName(), zip));
                    document.addSign(signOperator);

                }
            }
            documentsOperator.addDocument(document);
        }
        deliveryPacket.setDocuments(documentsOperator);
        operatorConfirmation.setPacket(deliveryPacket);
        //xml операторского подтверждения
        File answerFile = File.createTempFile("xml", null);
        XMLPersistence.save(operatorConfirmation, answerFile.getAbsolutePath(), "Windows-1251");

        StatDocumentProperty statDocumentProperty = StatDocumentProperty.getInstanceByJEDocType(ExchangeUtil.DOC_TYPE_STAT_SOSCOMNFIRMATION);
        DocAttach docAttach = StatUtils.getDocAttach(statDocumentProperty.getAttachType());
        docAttach.setDataFile(answerFile);
        docAttach.setRemoveSource(true);
        // The attachment carries the fixed file name and the incoming packet's ID.
        StatUtils.setStatAttachParams(docAttach, SOSCOMNFIRMATION_ATTACH_FILE_NAME, null, null, packet.getPacketID());
        answerDoc.getContent().getAttaches().addAttach(docAttach);
        // The exchange and transaction types are copied from the incoming packet description.
        answerDoc.getField("EXCHANGE_TYPE").setValue(opisPacket.getExchangeType());
        answerDoc.getField("TRANSACTION_TYPE").setValue(opisPacket.getTransactionType());
        // The answer is linked to the incoming document before its first save.
        ExchangeUtil.createLink(doc, answerDoc);
        answerDoc.save();
        //Добавляем получателя документа - отправителя исходного
        ExternalOrg correspondent = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(doc.getOrg().getSystemName());
        List<DocDestination> dest = new ArrayList<DocDestination>(1);
        dest.add(new DocDestination(correspondent));
        answerDoc.setDestinations(dest);
        DocumentFactory.getInstance().registerDocumentInCache(answerDoc);
    }
}
