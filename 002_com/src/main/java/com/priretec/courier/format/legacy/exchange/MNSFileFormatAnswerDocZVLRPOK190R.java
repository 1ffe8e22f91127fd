/*
 * Handles incoming delivery notices of document type "извещениеОПолучении". It sends no documents
 * of its own and creates no answer document, so all its work is in setMainDocState. There, each
 * attachment other than MNSNotSign ones is parsed as a DeliveryAdvice. Its receipt date and time
 * are copied to the qualifying documents of docList, and the MNS_DOV and MNS_ZVLRPOK documents
 * among them are moved to the checked state.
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

import java.io.FileInputStream;
import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatAnswerDocZVLRPOK190R extends MNSFileFormatApplicationBase190R {
	
	protected static final String FIELD_EXCHANGE_TYPE = "EXCHANGE_TYPE";
	protected static final String FIELD_TRANSACTION_TYPE = "TRANSACTION_TYPE";

	@Override
	protected String getDocumentType() {
		return "извещениеОПолучении";
	}

	@Override
	protected void addDocs2Packet(Doc doc, MNSPacketOut mnsPacketOut) throws Exception {
	}

	@Override
	public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc doc, List<Doc> jeDocuments,
										 MNSPacketIn packet, MNSDocumentProperty prop) throws Exception {
		// Returns at once, so a received delivery notice never produces an answer document of its
		// own, unlike the base class, which builds and saves one.
		return;
	}

	// Проставляет дату получения связанным документам и переводит документы MNS_DOV и MNS_ZVLRPOK
	// текущей организации в подтверждённое состояние
	@Override
	public void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {
        // A main-doc state of null or 0 means no state change is wanted, so nothing is touched; an
        // empty docList likewise leaves nothing to update.
        if (prop.getMainDocState() == null || prop.getMainDocState() == 0) {
        } else if (docList.size() < 1) {
            ; // не кого трогать
        } else {

            for (DocAttach attach : doc.getContent().getAttachList()) {

                // Attachments of base type MNSNotSign are skipped, so only the other attachments
                // are read as DeliveryAdvice XML.
                if (attach.getAttachType().getBaseSystemName().equals("MNSNotSign")) {
                    continue;
                }

                DeliveryAdvice marshal;
                try (FileInputStream in = new FileInputStream(MNSUtils.getAttachDataFile(attach))) {
                    marshal = XMLPersistence.load(DeliveryAdvice.class, in);
                }
                // Date and time are joined with one space; the result must fit
                // ATTR_DATE_TIME_DELIVERY, which parses it below before ATTR_DATE_TIME_DOC
                // reformats it.
                String receivDate = marshal.getDocument().getSved().getDateIn() + " " + marshal.getDocument().getSved().getTimeIn();
                Org currentOrg = Session.getSession().getCurrentOrg();

                for (Doc itDoc : docList) {
                    // Only documents other than the notice itself, whose type can be sent and
                    // which belong to the session's current organization, receive the date.
                    if (!isSameDocument(doc, itDoc) && itDoc.getType().canBeSended() && currentOrg.equals(itDoc.getOrg())) {
                        if (receivDate != null) {
                            itDoc.getField("RECIVE_DATE").setValue(ExchangeUtil.ATTR_DATE_TIME_DOC.format(ExchangeUtil.ATTR_DATE_TIME_DELIVERY.parse(receivDate)));
                        }
                        DocumentFactory.getInstance().removeDocumentFromCache(itDoc);
                        DocType docType = itDoc.getType();
                        // Type names are compared ignoring case; other document types get the date
                        // but keep their state.
                        if (docType.getSystemName().equalsIgnoreCase("MNS_DOV") || docType.getSystemName().equalsIgnoreCase("MNS_ZVLRPOK")) {
                            if (docType.canBeSended() && currentOrg.equals(itDoc.getOrg())) {
                                setCheckedStateForMainDoc(itDoc, prop);
                            }
                        }
                    }
                }
            }
        }
    }
	
	@Override
	protected String getDefaultAttachName() {
		return "answerDoc.xml";
	}
}
