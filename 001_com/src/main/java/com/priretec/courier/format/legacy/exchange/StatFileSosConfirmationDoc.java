/*
 * Handles operator confirmations. loadDocument reads the confirmation XML from the attach's data
 * file and stores its document list and the operator's send date in inherited fields. setFields
 * then writes that date onto report documents. No answer document is created, and the transaction
 * type is always the confirmation constant.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.format.legacy.fomat.StatPacketIn;
import com.priretec.courier.format.legacy.xml.stat.jaxb.DocumentsOperatorConfirmation;
import com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.xml.XMLPersistence;

import java.io.FileInputStream;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Класс для работы с подтверждением оператора
 *
 */
public class StatFileSosConfirmationDoc extends StatFileFormatAnswerDoc {

	@Override
	protected void loadDocument(DocAttach itDocAttach) throws Exception {
		DocumentsOperatorConfirmation operatorConfirmation;
		try (FileInputStream in = new FileInputStream(StatUtils.getAttachDataFile(itDocAttach))) {
			operatorConfirmation = XMLPersistence.load(
					DocumentsOperatorConfirmation.class, in);
		}
		// These inherited fields must be loaded before setFields runs, since setFields parses
		// receivDate.
		documents = operatorConfirmation.getPacket().getDocuments().getDocument();
		receivDate = operatorConfirmation.getOperSendDate().getValue();
	}

	@Override
	protected void setFields(Doc findDoc) throws Exception {
		// Only report documents get the date. The XML date-time text is parsed and then rewritten
		// in the document date-time format, after which the fields are saved.
		if (findDoc.getType().getSystemName().equals(ExchangeUtil.DOC_TYPE_REPORT)) {
			findDoc.getField("SEND_SOS_DATE").setValue(
					ExchangeUtil.ATTR_DATE_TIME_DOC.format(ExchangeUtil.ATTR_DATE_TIME_XML.parse(receivDate)));
			findDoc.getContent().getFields().save(findDoc, true);
		}
	}

	@Override
	public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc doc, List<Doc> jeDocuments, StatPacketIn packet,
			StatDocumentProperty prop) throws Exception {
		return;
	}

	/**
	 * Both arguments are ignored.
	 */
	@Override
	public String getTransactionType(String transactionType, String exchangeType) {
		return ExchangeUtil.TAG_TRANSACTION_TYPE_COMNFIRMATION;
	}
}
