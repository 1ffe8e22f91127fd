/*
 * Handles an answer document that carries a DeliveryAdvice. It adds nothing to outgoing packets
 * and creates no answer of its own. On receipt, setMainDocState reads each remaining attach as XML
 * and takes the delivery date and time from it. It then walks the linked documents, filtering out
 * the answer itself, types that cannot be sent and other organisations' documents, stamps the
 * receive date on those left and moves certain types to the checked state.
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

public class MNSFileFormatAnswerDoc190R extends MNSFileFormatMain190R {
    protected static final String FIELD_EXCHANGE_TYPE = "EXCHANGE_TYPE";
    protected static final String FIELD_TRANSACTION_TYPE = "TRANSACTION_TYPE";

    /**
     * Left empty, so this format adds nothing to an outgoing packet.
     */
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
        // Does nothing when the property sets no main-doc state (null or 0) or when no linked
        // documents are given.
        if (prop.getMainDocState() == null || prop.getMainDocState() == 0)
            return;

        if (docList.size() < 1)
            return;

        for (DocAttach itDocAttach : doc.getContent().getAttachList()) {
            if (itDocAttach.getAttachType().getBaseSystemName().equals("MNSNotSign"))
                continue;

            File xmlFile = MNSUtils.getAttachDataFile(itDocAttach);

            DeliveryAdvice deliveryAdvice;
            // The stream is closed by try-with-resources before the advice is used.
            try (FileInputStream xmlStream = new FileInputStream(xmlFile)) {
                deliveryAdvice = XMLPersistence.load(DeliveryAdvice.class, xmlStream);
            }
            // The advice's date and time are joined with a space and later parsed with
            // ATTR_DATE_TIME_DELIVERY; a ParseException from that parse leaves the method.
            String receivDate = deliveryAdvice.getDocument().getSved().getDateIn() + " " + deliveryAdvice.getDocument().getSved().getTimeIn();

            Org currentOrg = Session.getSession().getCurrentOrg();
            // Runs once for each remaining attach, so with several attaches each linked document
            // is updated again and keeps the date from the last advice.
            for (Doc linkDoc : docList) {
                if (isSameDocument(doc, linkDoc)) continue;
                if (!linkDoc.getType().canBeSended()) continue;
                if (!currentOrg.equals(linkDoc.getOrg())) continue;
                
                if (receivDate != null) {
                    // The receive date goes to every linked document that passes the filters,
                    // whatever its type, converted from ATTR_DATE_TIME_DELIVERY to
                    // ATTR_DATE_TIME_DOC.
                    linkDoc.getField("RECIVE_DATE").setValue(ExchangeUtil.ATTR_DATE_TIME_DOC.format(ExchangeUtil.ATTR_DATE_TIME_DELIVERY.parse(receivDate)));
                }

                // Evicts the linked document from the factory cache after its field has changed
                // and before any state change.
                DocumentFactory.getInstance().removeDocumentFromCache(linkDoc);

                DocType linkDocType = linkDoc.getType();

                // Only these types, compared ignoring case, are passed to
                // setCheckedStateForMainDoc with the property's settings.
                if (linkDocType.getSystemName().equalsIgnoreCase("MNS_DOV")
                        || linkDocType.getSystemName().equalsIgnoreCase("MNS_2NDFL")
                        || linkDocType.getSystemName().equalsIgnoreCase("MNS_DECLARATION")
                        || linkDocType.getSystemName().equalsIgnoreCase("MNS_ZAPR")
                        || linkDocType.getSystemName().equalsIgnoreCase("MNS_OBRNP")
                        || linkDocType.getSystemName().equalsIgnoreCase("MNS_ENCLOSURE501")
                        || linkDocType.getSystemName().equalsIgnoreCase("MNS_ZVLRPOK")
                        || linkDocType.getSystemName().equalsIgnoreCase("DECLENCLOSURE")
                        || linkDocType.getSystemName().equalsIgnoreCase("MNS_PRESENTATION") 
                        || linkDocType.getSystemName().equalsIgnoreCase("MNS_PRESENCLOSURE")) {

                    setCheckedStateForMainDoc(linkDoc, prop);
                }
            }

        }

    }

}
