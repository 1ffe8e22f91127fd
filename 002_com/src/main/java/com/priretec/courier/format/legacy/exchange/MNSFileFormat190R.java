/*
 * Writes and reads 1.9.0R tax packets by resolving an MNSDocProperty row for each document and
 * handing type-specific work to the handler class that row names. Writing wraps the handler's
 * writeDoc in encryption setup and teardown when the row is marked crypted. Reading parses
 * packageDescription.xml from the zip and loads every listed content and signature file into
 * memory. It then decrypts and unpacks them and turns each packet document into a saved system
 * document. Finally, the main document's handler builds the answer, sets the state, links the
 * documents and names the attachment.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.DocumentPropertys;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.SignProperty;
import com.priretec.courier.format.legacy.format190R.IMNSDocument;
import com.priretec.courier.format.legacy.format190R.MNSCorrespondent;
import com.priretec.courier.format.legacy.format190R.MNSDocumentIn;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.format.legacy.format190R.MNSSender;
import com.priretec.courier.format.legacy.format190R.MNSSign;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.SingleDocFileFormat;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.exceptions.EMNSDocumentPropertyUnknown;
import com.priretec.util.xml.XMLPersistence;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Пакет налогового формата 1.9.0R (zip с описанием packageDescription.xml): запись и чтение. Обработка
 * типа документа - класс из колонки ClassName строки MNSDocProperty (IMNSFileFormat190R).
 */
public class MNSFileFormat190R extends SingleDocFileFormat {

	/**
	 * Свойства обработки документа: по его полям обмена, иначе по типу документа.
	 */
	static MNSDocumentProperty getProperty(Doc doc) throws Exception {
		// Exchange fields found in the content take priority. Only documents without them fall
		// back to the system name of their document type.
		MNSUtils.FieldExchange fields = MNSUtils.getFieldsForExchange(doc.getContent());
		MNSDocumentProperty prop = (fields == null) ? MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName())
				: MNSDocumentProperty.getInstanceByFieldExchange(fields);
		if (prop == null) {
			throw new EMNSDocumentPropertyUnknown(doc.getType().getSystemName());
		}
		return prop;
	}

	static IMNSFileFormat190R getFormat(MNSDocumentProperty prop) throws Exception {
		// A new handler object is created on every call, so state kept in a handler does not carry
		// over between calls. The class needs an accessible no-argument constructor and must
		// implement IMNSFileFormat190R; otherwise reflection or the cast throws.
		return (IMNSFileFormat190R) Class.forName(prop.getClassName()).getDeclaredConstructor().newInstance();
	}

	public void writeDoc(OutputStream os, Doc doc, Org correspondent) throws Exception {
		MNSDocumentProperty prop = getProperty(doc);
		if (prop.isCrypted()) {
			// The correspondent must be an ExternalOrg here, or the cast throws before anything is
			// written.
			CommonCryptoUtil.initCrypto(doc.getOrgOwned(), (ExternalOrg) correspondent, CommonCryptoUtil.ENCRYPT_MODE);
		}
		try {
			getFormat(prop).writeDoc(os, doc, correspondent, prop);
		} finally {
			// Teardown runs even when the handler fails, so crypto state set up for this document
			// does not carry into the next one.
			if (prop.isCrypted()) {
				CommonCryptoUtil.disposeCrypto();
			}
		}
	}

	public Doc readDoc(DocumentSource source) throws Exception {
		ZipFile zip = new ZipFile(source.getFile());
		try {
			// The packet cannot be interpreted without its description, so a missing description
			// aborts the read.
			ZipEntry desc = zip.getEntry(MNSFileFormatMain190R.DESCRIPTION_FILE_NAME);
			if (desc == null) {
				throw new Exception("Принятый пакет имеет неправильный формат! Отсутствует файл "
						+ MNSFileFormatMain190R.DESCRIPTION_FILE_NAME);
			}
			OpisPacket opisPacket;
			InputStream is = zip.getInputStream(desc);
			try {
				opisPacket = XMLPersistence.load(OpisPacket.class, is);
			} finally {
				is.close();
			}
			MNSPacketIn packet = readPacket(zip, opisPacket);
			// Decryption uses the file's creator as the other party, so the source must report an
			// ExternalOrg.
			decryptPacket(packet, (ExternalOrg) source.getFileCreator());

			Doc mainDoc = null;
			MNSDocumentProperty mainProp = null;
			List<Doc> jeDocuments = new ArrayList<Doc>();
			for (IMNSDocument document : packet.getDocuments()) {
				// Types are looked up within the packet's exchange type, and a single unknown
				// document fails the whole read.
				MNSDocumentProperty prop = MNSDocumentProperty.getInstanceByMNSDocType(packet.getExchangeType(), document.getType());
				if (prop == null) {
					throw new EMNSDocumentPropertyUnknown("Принят документ неизвестного типа! ", packet.getTransactionType(),
							document.getType());
				}
				Doc doc = DocumentFactory.getInstance().createDocument(DocType.getDocTypeBySystemName(prop.getJEDocType()), false);
				doc.setOrg(source.getFileCreator());
				addDocAttach(doc, (MNSDocumentIn) document, prop, packet);
				DocumentFactory.getInstance().saveDocument(doc);
				jeDocuments.add(doc);
				// The first document is main unless a later one has MainFile set and the current
				// main does not. For documents A (not a main file), B (main file) and C (main
				// file), A is taken first, then replaced by B, and C leaves B in place.
				if (mainDoc == null || (prop.isMainFile() && !mainProp.isMainFile())) {
					mainDoc = doc;
					mainProp = prop;
				}
			}
			if (mainDoc == null) {
				throw new Exception("В пакете нет документов");
			}
			// The follow-up steps are run by the handler of the main document's row, not by each
			// document's handler, and in this order.
			IMNSFileFormat190R format = getFormat(mainProp);
			format.createAnswerDoc(zip, opisPacket, mainDoc, jeDocuments, packet, mainProp);
			format.setMainDocState(mainDoc, mainProp, MNSUtils.getDocsByTransactionID(packet.getPacketID()));
			format.linkDocs(mainDoc, mainProp);
			format.setDefaultAttachName(mainDoc);
			// The main document is saved again because the follow-up steps may change it after its
			// first save.
			DocumentFactory.getInstance().saveDocument(mainDoc);
			return mainDoc;
		} finally {
			zip.close();
		}
	}

	/**
	 * Пакет по описанию: документы с содержимым и подписями из архива.
	 */
	protected MNSPacketIn readPacket(ZipFile zip, OpisPacket opisPacket) throws Exception {
		// Missing or empty IDs in the description become -1 through toInt.
		MNSPacketIn packet = new MNSPacketIn(null, opisPacket.getExchangeType(), toInt(opisPacket.getExchangeTypeID()),
				opisPacket.getTransactionType(), toInt(opisPacket.getTransactionTypeID()), opisPacket.getDocumentsID());
		if (opisPacket.getSender() != null) {
			packet.setSender(new MNSSender(opisPacket.getSender().getSystemName(), null, opisPacket.getSender().getType(), null));
		}
		if (opisPacket.getRecipient() != null) {
			packet.setCorrespondent(new MNSCorrespondent(opisPacket.getRecipient().getSystemName(),
					opisPacket.getRecipient().getType()));
		}
		for (DocumentPropertys property : opisPacket.getDocument()) {
			MNSDocumentIn document = new MNSDocumentIn();
			document.setId(property.getDocumentID());
			document.setType(property.getDocumentType());
			document.setDocumentTypeID(toInt(property.getCodeDocument()));
			document.setContentType(property.getContentsType());
			document.setOriginalFileName(property.getFileNeme());
			document.setZipped(property.isZipped());
			document.setCrypted(property.isCrypted());
			// A document without contentProperty keeps null content, and decryptPacket and
			// addDocAttach then skip it.
			if (property.getContentProperty() != null) {
				document.setFileName(property.getContentProperty().getFileName());
				document.setContent(getEntry(zip, document.getFileName()));
			}
			for (SignProperty signProperty : property.getSignProperty()) {
				MNSSign sign = new MNSSign();
				sign.setFileName(signProperty.getFileName());
				sign.setContent(getEntry(zip, signProperty.getFileName()));
				// Every listed signature file must exist in the zip, or getEntry throws.
				document.getSigns().add(sign);
			}
			packet.addDocument(document);
		}
		return packet;
	}

	private static int toInt(String value) {
		// Returns -1 for null or empty text; any other non-numeric text makes parseInt throw
		// NumberFormatException.
		return (value == null || value.length() == 0) ? -1 : Integer.parseInt(value);
	}

	/**
	 * Reads the whole entry into memory. Only the entry stream is closed here; the zip stays open
	 * for the caller.
	 */
	private static byte[] getEntry(ZipFile zip, String name) throws Exception {
		ZipEntry entry = zip.getEntry(name);
		if (entry == null) {
			throw new Exception("В описании пакета указан файл, которого нет в самом пакете! Имя файла " + name);
		}
		InputStream is = zip.getInputStream(entry);
		try {
			return FileUtil.getFileContent(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Расшифровать и распаковать содержимое документов пакета.
	 */
	protected void decryptPacket(MNSPacketIn packet, ExternalOrg from) throws Exception {
		try {
			for (IMNSDocument document : packet.getDocuments()) {
				if (document.getContent() == null) {
					continue;
				}
				// Decryption runs before unpacking, so the content is treated as zipped first and
				// encrypted on top. Each flag is cleared once its step has run.
				if (document.isCrypted()) {
					CommonCryptoUtil.initCrypto(Session.getSession().getCurrentOrg(), from, CommonCryptoUtil.DECRYPT_MODE);
					document.setContent(CommonCryptoUtil.transformContent(document.getContent()));
					document.setCrypted(false);
				}
				if (document.isZipped()) {
					ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(document.getContent()));
					try {
						// Only the first entry of a document's inner archive is used, and an
						// archive with no entries is an error.
						if (zis.getNextEntry() == null) {
							throw new Exception("Пустой архив документа " + document.getFileName());
						}
						document.setContent(FileUtil.getFileContent(zis));
					} finally {
						zis.close();
					}
					document.setZipped(false);
				}
			}
		} finally {
			// Disposal is in finally, so crypto state is torn down even when decryption or
			// unpacking fails.
			CommonCryptoUtil.disposeCrypto();
		}
	}

	/**
	 * Вложение документа с содержимым файла пакета, его идентификатором и идентификатором документооборота.
	 */
	protected void addDocAttach(Doc doc, MNSDocumentIn document, MNSDocumentProperty prop, MNSPacketIn packet) throws Exception {
		// A document with no content gets no attachment, but readDoc still creates and saves it.
		if (document.getContent() == null) {
			return;
		}
		// The content goes to a temporary file because the attachment takes its data from a file.
		File file = File.createTempFile("mns", null);
		FileOutputStream os = new FileOutputStream(file);
		try {
			os.write(document.getContent());
		} finally {
			os.close();
		}
		DocAttach attach = MNSUtils.getDocAttach(getFormat(prop).getAttachType(doc, document, prop));
		attach.setDataFile(file);
		attach.setRemoveSource(true);
		attach.getData().setTextParam("ID_FILE", document.getId());
		MNSUtils.setMNSAttachParams(attach, packet, document.getOriginalFileName(), null);
		doc.getContent().getAttaches().addAttach(attach);
	}
}
