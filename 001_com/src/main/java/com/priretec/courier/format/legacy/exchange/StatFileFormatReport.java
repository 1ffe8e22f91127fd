/*
 * Builds a description ("opis") XML for a statistics report as the report is packed for sending,
 * and fills report fields from an incoming packet. addDocs2Packet runs the parent packing, then
 * addDescAttach writes the description from the report's fields into a temp file. It then replaces
 * any earlier attach of the same type through getDocAttachContent, saves the document and returns
 * the new attach so it can be added to the packet. The documentID field carries the ID_FILE of a
 * replaced attach from getDocAttachContent to addDescAttach, so a rebuilt description keeps its
 * earlier identifier.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.format.legacy.fomat.StatPacketIn;
import com.priretec.courier.format.legacy.fomat.StatPacketOut;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.ExchangeUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import ru.priretec.core.GUID;

/**
 * Класс для работы с отчетами
 *
 */
public class StatFileFormatReport extends StatFileFormatMain {
	/**
	 * Set by getDocAttachContent when an older description attach is removed. While it is null,
	 * addDescAttach makes a new GUID instead.
	 */
	private String documentID;

	/**
	 * Runs after the parent packing, so the description attach is added on top of whatever super
	 * put into the packet.
	 */
	@Override
	protected void addDocs2Packet(Doc doc, StatPacketOut statPacket) throws Exception {
		super.addDocs2Packet(doc, statPacket);
		DocAttach descAttach = addDescAttach(doc);
		addAttachToPacket(doc, descAttach, statPacket);
	}

	/**
	 * Формирует вложение описи и добавляет к отчету
	 */
	protected DocAttach addDescAttach(Doc doc) throws Exception {
		// Prefers the factory's cached instance for this database ID, so the reset, the new attach
		// and the save all go to the instance the factory hands out rather than to a separate
		// copy.
		Doc cachedDocument = DocumentFactory.getInstance().getDocument(doc.getDBID());
		Doc docToChange;
		if (cachedDocument != null) {
			docToChange = cachedDocument;
		} else {
			docToChange = doc;
		}
		docToChange.getContent().resetContent();
		StatPacketOut packet = new StatPacketOut();
		packet.setOrgName(Session.getSession().getCurrentOrg().getName());
		packet.setOKPO(docToChange.getField("ORGOKPO").getValue());
		packet.setCodeForm(docToChange.getField("CODE_FORM").getValue());
		packet.setNameForm(docToChange.getField("NAME_FORM").getValue());
		packet.setYear(docToChange.getField("YEAR").getValue());
		packet.setPeriodNumber(docToChange.getField("PERIOD_NUMBER").getValue());
		packet.setReportType(docToChange.getField("REPORT_TYPE").getValue());
		packet.setReportNumber(docToChange.getField("REPORT_NUMBER").getValue());
		packet.setPeriodType(docToChange.getField("PERIOD_TYPE").getValue());
		// The attach type comes from the property keyed by the type's system name with
		// _NOT_SIGN_ATTACH appended, so a type X gives X_NOT_SIGN_ATTACH. A missing key raises
		// EStatDocumentPropertyUnknown below.
		StatDocumentProperty prop = StatDocumentProperty.getInstanceByJEDocType(docToChange.getType()
				.getSystemName() + "_NOT_SIGN_ATTACH");
		// The first argument is only a name prefix, and a null suffix gives ".tmp", so the name on
		// disk differs from the name opisreport.xml that the attach gets below. deleteOnExit
		// removes the file when the JVM exits.
		File file = File.createTempFile("opisreport.xml", null);
		file.deleteOnExit();
		ExchangeUtil.createOpisReport(packet, file);
		if (prop == null)
			throw new EStatDocumentPropertyUnknown(docToChange.getType()
					.getSystemName() + "_NOT_SIGN_ATTACH");
		DocAttach docAttach = StatUtils.getDocAttach(prop.getAttachType());
		docAttach.setDataFile(file);
		// Any existing attach of the same type is removed first, so the report keeps a single
		// description. The removal also records that attach's ID_FILE in documentID.
		DocAttachContent docAttachContent = getDocAttachContent(docAttach.getAttachType(), docToChange.getContent()
				.getAttaches(), docToChange);
		// Reuses the ID_FILE of the replaced attach so the description keeps its identifier across
		// rebuilds. Otherwise it uses a new GUID in plain lower case.
		String documentID = (getDocumentID() != null ? getDocumentID() : GUID.createNew().plainLocase());
		StatUtils.setStatAttachParams(docAttach, "opisreport.xml", docAttach.getAttachType().getName(),
				documentID, null);
		docAttachContent.addAttach(docAttach);
		// The attach list is saved on the chosen instance before the attach is returned for adding
		// to the packet.
		docAttachContent.save(docToChange);
		return docAttach;
	}

	/**
	 * Если описи уже имеется удаляет
	 */
	protected DocAttachContent getDocAttachContent(AttachType attachType, DocAttachContent docAttachContent, Doc doc)
			throws IOException, SQLException {
		for (int i = 0; i < docAttachContent.size(); i++) {
			DocAttach docAttach = docAttachContent.getAttach(i);
			if (docAttach.getAttachType().equals(attachType)) {
				// When several attaches match, each one overwrites the ID, so the ID_FILE of the
				// last match is the one kept.
				setDocumentID(docAttach.getData().getTextParam("ID_FILE"));
				docAttachContent.removeAttach(docAttach);
				// следующий элемент сдвинулся на текущую позицию
				i--;
			}
		}
		return docAttachContent;
	}

	public void setDocumentID(String documentID) {
		this.documentID = documentID;
	}

	public String getDocumentID() {
		return documentID;
	}

	/**
	 * Copies the incoming packet's header values into the same-named fields of the main document.
	 * The receive date is turned into text with the document date-time format.
	 */
	@Override
	public void setMailDocField(Doc mainDoc, StatPacketIn packet) {
		mainDoc.getContent().getField("ORGNAME").setValue(packet.getOrgName());
		mainDoc.getContent().getField("ORGOKPO").setValue(packet.getOkpo());
		mainDoc.getContent().getField("FILENAME").setValue(packet.getOriginalFileName());
		mainDoc.getContent().getField("CODE_FORM").setValue(packet.getCodeForm());
		mainDoc.getContent().getField("NAME_FORM").setValue(packet.getNameForm());
		mainDoc.getContent().getField("YEAR").setValue(packet.getYear());
		mainDoc.getContent().getField("REPORT_TYPE").setValue(packet.getReportType());
		mainDoc.getContent().getField("REPORT_NUMBER").setValue(packet.getReportNumber());
		mainDoc.getContent().getField("PERIOD_TYPE").setValue(packet.getPeriodType());
		mainDoc.getContent().getField("PERIOD_NUMBER").setValue(packet.getPeriodNumber());
		mainDoc.getContent().getField("RECIVE_DATE").setValue(
				ExchangeUtil.ATTR_DATE_TIME_DOC.format(packet.getReciveDate()));
	}
}
