/*
 * Builds an outgoing packet document from a stored Doc and one of its attachments. Each
 * constructor that takes a Doc stores it before building, because the shared final step saves the
 * attachment through that Doc. From a whole Doc, the private builder collects signatures with a
 * known sign level, picks the attachment whose type matches the document property, and settles the
 * packet id. The public builder works on a given attachment and skips both. Both end in
 * setAttachParams, which settles the file id and name and writes PACKET_ID and ID_FILE back into
 * the attachment before saving it.
 */
package com.priretec.courier.format.legacy.fomat;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.exchange.StatDocumentProperty;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.ExchangeUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import ru.priretec.core.GUID;

public class StatDocumentOut extends StatDocumentIn {
	/**
	 * Extension added to generated ids for document and signature file names; for example, id abc
	 * gives abc.bin.
	 */
	public static final String ATTR_EXTENTION_FILE = ".bin";
	private File attachFileName = null;
	private String packetID;
	private DocAttach documentAttachOut;
	private Doc doc;

	public StatDocumentOut() {
	}

	public StatDocumentOut(Doc doc, String contentType) throws Exception {
		this.doc = doc;
		// The document property is looked up by the Doc type's system name. packetID stays null
		// here, so the builder takes it from the attachment's PACKET_ID or generates one.
		StatDocumentProperty statDocumentProperty = StatDocumentProperty
				.getInstanceByJEDocType(doc.getType().getSystemName());
		createStatDocumentOut(doc, statDocumentProperty, contentType);
	}

	public StatDocumentOut(Doc doc,
			StatDocumentProperty statDocumentPropertyAttach,
			String packetID) throws Exception {
		this.doc = doc;
		this.packetID = packetID;
		createStatDocumentOut(doc, statDocumentPropertyAttach,
				statDocumentPropertyAttach.getContentType());
	}

	public StatDocumentOut(Doc doc, DocAttach docAttach,
			StatDocumentProperty statAttachDocumentProperty, String packetID)
			throws Exception {
		this.doc = doc;
		this.packetID = packetID;
		// This path collects no signatures, and packetID is written to the attachment as passed.
		createStatDocumentOut(docAttach, statAttachDocumentProperty);
	}

	/**
	 * Коструктор
	 * 
	 * @param doc
	 *            документ
	 * @param contentType
	 *            тип содержимого
	 * @param packetID
	 *            ID пакета
	 * @throws Exception
	 */
	public StatDocumentOut(Doc doc, String contentType, String packetID)
			throws Exception {
		// A non-null packetID set before building wins over any PACKET_ID already stored on the
		// attachment.
		this.packetID = packetID;
		this.doc = doc;
		StatDocumentProperty statDocumentProperty = StatDocumentProperty
				.getInstanceByJEDocType(doc.getType().getSystemName());
		createStatDocumentOut(doc, statDocumentProperty, contentType);
	}

	/**
	 * Создаем DocumetOut из вложения документа
	 * 
	 * @throws Exception
	 */
	public void createStatDocumentOut(DocAttach docAttach,
			StatDocumentProperty statAttachDocumentProperty) throws Exception {

		setOriginalFileName(docAttach.getData().getTextParam(
				AttachParams.FileName));

		setAttachFileName(StatUtils.getAttachDataFile(docAttach));

		setType(statAttachDocumentProperty.getStatDocType());

		setContentType(statAttachDocumentProperty.getContentType());

		setDocAttach(docAttach);

		setAttachParams(docAttach);

	}

	/**
	 * Collects signs, picks the main attach, sets names and types, and ensures a packet id. If the
	 * sign key list throws SQLException, it is passed on to the caller.
	 */
	private void createStatDocumentOut(Doc doc,
			StatDocumentProperty statDocumentProperty, String contentType)
			throws Exception {
		List<SignKeyLevel> signKeyList;
		String signLevel;
		DocSignContent signContent = doc.getContent().getSigns();

		try {
			signKeyList = Session.getCoreManager().getSignManager()
					.getAllSignKeyLevelListByOrg(doc.getOrg());
		} catch (SQLException e) {
			throw e;
		}

		// A signature is skipped when its data cannot be read as a Sign, or when ExchangeUtil
		// cannot resolve its type against the organisation's sign key levels.
		for (ISignInfo icon : signContent) {
			try {
				Sign signer = (Sign) icon;
				signer.getData();
			} catch (Exception ex) {
				continue;
			}
			signLevel = ExchangeUtil.getSignType(icon, signKeyList);
			if (signLevel == null)
				continue;

			StatSign pfrsign = new StatSign(((Sign) icon).getData(),
					ExchangeUtil.getSignType(icon, signKeyList));
			pfrsign.setCertificate(icon.getSignKey().getCertificate());
			// Adds straight into the inherited signature list, in the order signContent yields the
			// signatures.
			getSigns().add(pfrsign);

		}

		List<DocAttach> listAttach;
		DocAttach docAttach = null;
		String attachType;
		listAttach = doc.getContent().getAttachList();

		// основное вложение
		attachType = statDocumentProperty.getAttachType();
		// There is no break, so when several attachments have the matching type, the last one in
		// the list is used.
		for (DocAttach doca : listAttach) {
			if ((doca.getData().getType().getSystemName()).equals(attachType))
				docAttach = doca;
		}

		setOriginalFileName(docAttach.getData().getTextParam(
				AttachParams.FileName));

		setAttachFileName(StatUtils.getAttachDataFile(docAttach));

		if (statDocumentProperty != null)
			setType(statDocumentProperty.getStatDocType());
		setContentType(contentType);

		setDocAttach(docAttach);
		String jepacoketID = docAttach.getData().getTextParam("PACKET_ID");
		// An id given to the constructor is kept. Otherwise a non-empty PACKET_ID on the
		// attachment is reused, and a missing or empty one is replaced by a new lowercase GUID.
		if (getPacketID() == null) {
			if (jepacoketID == null || jepacoketID.length() == 0)
				setPacketID(GUID.createNew().plainLocase());
			else
				setPacketID(docAttach.getData().getTextParam("PACKET_ID"));
		}

		setAttachParams(docAttach);

	}

	private void setPacketID(String packetID) {
		this.packetID = packetID;

	}

	/**
	 * Установка параметров в DocumentOut
	 * 
	 * @param docAttach
	 */
	private void setAttachParams(DocAttach docAttach) throws Exception {
		// атрибуты документа

		String attachID = docAttach.getData().getTextParam("ID_FILE");
		// UUID не установлен, если нет, генерируем
		if (attachID == null || attachID.length() == 0)
			attachID = GUID.createNew().plainLocase();
		// The id is the stored ID_FILE, or a new GUID when that is null or empty. It then sets the
		// file name, so an ID_FILE of abc gives abc.bin.
		setId(attachID);

		setFileName(getId() + ATTR_EXTENTION_FILE);
		// атрибуты аттачей для документа
		docAttach.getData().setTextParam("PACKET_ID", getPacketID());
		// Once both ids are written back and saved, a later build from the same attachment finds
		// ID_FILE set and reuses it instead of generating a new GUID.
		docAttach.getData().setTextParam("ID_FILE", getId());

		List<DocAttach> docAttachList = StatUtils.getDocAttaches(doc);

		// Needs this.doc set, which is why the constructors assign it first. The position passed
		// is one more than the number of attachments StatUtils.getDocAttaches returns.
		docAttach.save(doc.getDBMS(), doc, docAttachList.size() + 1);
		doc.getContent().resetContent();

	}

	private void setDocAttach(DocAttach docAttach) {
		documentAttachOut = docAttach;

	}

	public File getAttachFileName() {
		return attachFileName;

	}

	public void setAttachFileName(File attachFileName) {
		this.attachFileName = attachFileName;

	}

	public String getPacketID() {
		return packetID;

	}

	public DocAttach getDocumentAttachOut() {
		return documentAttachOut;

	}

}
