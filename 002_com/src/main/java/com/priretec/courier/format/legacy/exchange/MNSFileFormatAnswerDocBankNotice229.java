/*
 * Applies the same receipt handling as the 190R answer format, but on the application base class.
 * A DeliveryAdvice answer sets the receive date on the linked documents of the current
 * organisation and marks only MNS_BANK_NOTICE documents as checked. Packet building and answer
 * creation are left empty.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.DeliveryAdvice;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.format.legacy.format190R.MNSPacketOut;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatAnswerDocBankNotice229 extends MNSFileFormatApplicationBase190R {

    @Override
    protected void addDocs2Packet(Doc doc, MNSPacketOut mnsPacketOut) throws Exception {

    }

    @Override
    protected String getDefaultAttachName() {
        return "answerDoc.xml";
    }

    @Override
    public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc doc, List<Doc> jeDocuments, MNSPacketIn packet, MNSDocumentProperty prop) throws Exception {

    }

    @Override
    public void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {
        // Returns early when no main-doc state is configured or when no linked documents are
        // given.
        if (prop.getMainDocState() == null || prop.getMainDocState() == 0)
            return;

        if (docList.size() < 1)
            return;

        for (DocAttach itDocAttach : doc.getContent().getAttachList()) {
            if (itDocAttach.getAttachType().getBaseSystemName().equals("MNSNotSign"))
                continue;

            File xmlFile = MNSUtils.getAttachDataFile(itDocAttach);

            DeliveryAdvice deliveryAdvice;
            // Each attach whose base type is not MNSNotSign is read as a DeliveryAdvice; the
            // stream is closed before the date is built.
            try (FileInputStream xmlStream = new FileInputStream(xmlFile)) {
                deliveryAdvice = XMLPersistence.load(DeliveryAdvice.class, xmlStream);
            }
            // The date and time, joined by a space, are parsed with ATTR_DATE_TIME_DELIVERY and
            // stored in RECIVE_DATE as ATTR_DATE_TIME_DOC; a parse error propagates to the caller.
            String receivDate = deliveryAdvice.getDocument().getSved().getDateIn() + " " + deliveryAdvice.getDocument().getSved().getTimeIn();

            Org currentOrg = Session.getSession().getCurrentOrg();
            // Skips the answer itself, documents whose type cannot be sent and documents of other
            // organisations. Every document left gets the date, whatever its type.
            for (Doc linkDoc : docList) {
                if (isSameDocument(doc, linkDoc)) continue;
                if (!linkDoc.getType().canBeSended()) continue;
                if (!currentOrg.equals(linkDoc.getOrg())) continue;
                
                if (receivDate != null) {
                    linkDoc.getField("RECIVE_DATE").setValue(ExchangeUtil.ATTR_DATE_TIME_DOC.format(ExchangeUtil.ATTR_DATE_TIME_DELIVERY.parse(receivDate)));
                }

                // Evicts the linked document from the factory cache once its field has changed.
                DocumentFactory.getInstance().removeDocumentFromCache(linkDoc);

                DocType linkDocType = linkDoc.getType();

                // Only MNS_BANK_NOTICE, compared ignoring case, moves to the checked state.
                if (linkDocType.getSystemName().equalsIgnoreCase("MNS_BANK_NOTICE")) {
                    if (linkDocType.canBeSended() && currentOrg.equals(linkDoc.getOrg()))
                        setCheckedStateForMainDoc(linkDoc, prop);
                }
            }

        }

    }

}
