/*
 * Reads an incoming zipped exchange packet into stored documents, and writes outgoing documents
 * through a handler class chosen by document type. readDoc opens the zip and parses
 * packageDescription.xml into a packet. It then loads each listed document and signature entry,
 * decrypts and unzips contents, and parses the description XML. After that, createDocuments builds
 * the Doc objects and picks one main document, and linkDocs saves the other documents and links
 * them to it. A handler class looked up by the main document's type then adds answer documents,
 * state and links. The fields mainDoc and sendDateCorrespondent carry results between these steps
 * within one readDoc call.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.PrivateKeyRecovery;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.CryptoFormat;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentInfo;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.courier.format.legacy.xml.pfr.PFRAnswerErrorSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRDescriptionReader;
import com.priretec.courier.format.legacy.xml.pfr.PFRMailDescriptionReader;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionReader;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.SingleDocFileFormat;
import com.priretec.crypto.jca.ext.FileCipher;
import com.priretec.ui.UITools;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.LittleEndian;
import com.priretec.util.Msg;
import com.priretec.util.StreamPump;
import com.priretec.util.xml.SAXTools;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ru.priretec.pens.PensUtil;

/**
 * Any failure in readDoc is reported through the stored read handler instead of being thrown, and
 * the packet file is moved to ErrorPackets.
 */
public class PFRFileFormat190R extends SingleDocFileFormat {
	/**
	 * Set by createDocuments to the last main-file or PROTOCOLANSWER document, or replaced by a
	 * signed protocol's answer. readDoc returns it, or null after a failure.
	 */
	private Doc mainDoc = null;
	/**
	 * Name of the subfolder under the current organization's root folder that receives every
	 * non-main document.
	 */
	private final String ATTR_DEFAULT_FOLDER = "Входящие";
	/**
	 * Attach type for the raw packet description, used both on the main document and on the error
	 * document.
	 */
	private final String ATTR_ATTACH_TYPE_PFR_NOT_SIGN = "PFRNotSignОписание транспортного контейнера";
	/**
	 * Filled from the package description's date-time by getSendDate; it stays empty until a
	 * description has been parsed.
	 */
	private String sendDateCorrespondent = "";
	public static final String ATTR_TYPE_SVED = "сведения";
	/**
	 * Name of the content field that fillSendDateField writes; documents without this field are
	 * skipped.
	 */
	private static final String SEND_DATE_FIELD = "SendDateCorrespondent";
	/**
	 * System name of the error document type. It is also compared against mainDoc's type to treat
	 * an error packet differently.
	 */
	protected static final String ATTR_DOC_TYPE_DEFAULT = "ERRORDOC";
	private static final String ATTR_ANSWER_FILE_NAME = "error.xml";
	private static final String ATTR_DESC_FILE_NAME = "packageDescription.xml";

	/**
	 * Kept as a field because readDoc's failure path reports through it; it is only assigned in
	 * read.
	 */
	private IDocReadHandler readHandler;

	@Override
	public void read(DocumentSource source, final IDocReadHandler readHandler) throws Exception {
		// Stored before delegating, since readDoc reads this field and not a parameter.
		this.readHandler = readHandler;
		super.read(source, readHandler);
	}

	/**
	 * Step order matters: contents must be loaded before decryption, decrypted before unzipping,
	 * and unzipped before any XML inside them is parsed. On failure, a temporary read-only
	 * document carries the error list to the handler and null is returned.
	 */
	public Doc readDoc(DocumentSource source) throws Exception {
		PFRPacketIn packet = null;
		File fName = source.getFile();
		File descTmpFile = null;

		ZipEntry zipEntryPackageDescription = null;

		try {
			// Closed in the finally below whether the steps succeed or fail, so the catch always
			// runs on a closed zip.
			ZipFile zip = new ZipFile(source.getFile());
			try {
				// системное описание пакета
				zipEntryPackageDescription = zip.getEntry(ATTR_DESC_FILE_NAME);
				// A missing description keeps zipEntryPackageDescription null, which the catch
				// uses to choose the "wrong format" message.
				if (zipEntryPackageDescription == null) {
					throw new Exception("Принятый пакет имеет неправильный формат! "
												+ "Отсутствует файл " + ATTR_DESC_FILE_NAME);
				}
				// A temporary copy of the description is kept for the error path, which attaches
				// it to the error document. getDescFile closes its stream, so the next line asks
				// the zip for a fresh one.
				descTmpFile = getDescFile(zip.getInputStream(zipEntryPackageDescription));

				// The parse yields the packet, its document list, the packet id and, as a side
				// effect, the correspondent's send date.
				packet = readPackageDescription(zip.getInputStream(zipEntryPackageDescription));
				// This name later becomes the receive batch key in linkDocs.
				packet.setPacketFileName(source.getOriginalFileName());

				// считываются документы пакета
				readPacketFiles(zip, packet);

				// расшифровываем файлы документов
				decryptPacket(packet, (ExternalOrg)source.getFileCreator());
				// распаковываем документы
				unZipPacket(packet);
				// Описание сведений
				readDescription(packet.getDocuments());
				// For protocol packets, the protocol document's content is parsed with a reader
				// built over the whole document list.
				if ("протокол".equalsIgnoreCase(packet.getTransactionType())) {
					PFRDescriptionReader saxEventHandler = new PFRDescriptionReader(packet.getDocuments());
					readAttachNames(packet.getDocuments(), "протокол", saxEventHandler);
				}
				// For letter packets, each document's id is compared case-insensitively with every
				// pfrId in the letter description, and the file name is copied on a match. With
				// duplicate ids the last match wins; unmatched documents keep their own name.
				if ("письмо".equalsIgnoreCase(packet.getTransactionType())) {
					PFRMailDescriptionReader saxEventHandler = new PFRMailDescriptionReader();
					readAttachNames(packet.getDocuments(), "описаниеПисьма", saxEventHandler);
					// заносим имена файлов во вложенные документы
					Iterator itDocPacket = packet.getDocuments().iterator();
					while (itDocPacket.hasNext()) {
						PFRDocumentIn pfrDocument = (PFRDocumentIn)itDocPacket.next();
						// цикл по контентам из описания письма
						Iterator itFileInfoList = saxEventHandler.getFileInfoList().iterator();
						while (itFileInfoList.hasNext()) {
							PFRDocumentInfo pfrDocumentInfo = (PFRDocumentInfo)itFileInfoList.next();
							if (!pfrDocument.getId().equalsIgnoreCase(pfrDocumentInfo.getPfrId())) {
								continue;
							}
							pfrDocument.setOriginalFileName(pfrDocumentInfo.getFileName());
						}
					}
				}

				// создаем документы
				List jeDocuments = createDocuments(packet, source.getFileCreator());
				linkDocs(mainDoc, jeDocuments, source.getFileCreator(), packet.getPacketFileName());

				// The handler property is found by the main document's type system name. If no
				// entry exists, the exception lands in the catch like any other failure.
				PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(mainDoc.getType().getSystemName());
				if (prop == null) {
					throw new EPFRDocumentPropertyUnknown(mainDoc.getType().getName());
				}

				// создаем и записываем в основной документ ответное сообщение о получении
				IPFRFileFormat190R format = (IPFRFileFormat190R)Class.forName(prop.getClassName()).newInstance();
				// The zip is still open here, so the handler can read further entries from it.
				format.createAnswerDocs(mainDoc, jeDocuments, packet, prop, zip);
				// устанавливаем признак нужности ответного сообщения о получении
				format.setMainDocState(mainDoc, prop);
				// линкуем пакет документов
				format.linkDocs(mainDoc, prop);

				format.setDefaultAttachName(mainDoc);
				// The temporary description is deleted only on success. On failure it is handed to
				// createDocError instead.
				descTmpFile.delete();

			} finally {
				zip.close();
			}
		} catch (Exception ex) {
			// проверка на устаревший формат пакета
			boolean isOldPacket = true;
			try {
				// A name that Integer.decode accepts, such as "12345" or "0x1F", marks an
				// old-format packet. A name like "pkt_01.zip" throws and clears the flag.
				Integer.decode(source.getOriginalFileName());
			} catch (Exception e) {
				// тогда это не устаревший формат пакета
				isOldPacket = false;
			}
			// выкладываем ошибочный пакет в специально отведенный для этого каталог
			StringBuffer msg = new StringBuffer("\nПоступил ошибочный пакет от корреспондента: ")
										.append(source.getFileCreator().getSystemName());
			// This document is not saved; it only serves as the carrier passed to badDocReaded.
			DocType type = new DocType();
			type.setSystemName("TMP");
			type.setName("Ошибка выполнения операции");
			Doc doc = new Doc(type);
			doc.setReadOnly(true);
			try {
				// An SQLException here is ignored, and the document is left without a folder.
				doc.setFolder(Session.getDefaultFolder());
			} catch (SQLException e) {}
			List error = new ArrayList();
			if (isOldPacket) {
				msg.append(" в старом формате.");
				msg.append("\nИмя пакета: ").append(source.getOriginalFileName());
				msg.append("\nПакет перенесен в каталог ошибочных пакетов: ");
				msg.append("ErrorPackets");
				msg.append("\n----------------------------------------------");
				movePacket(fName, source);
				error.add(new Exception(msg.toString()));
				readHandler.badDocReaded(doc, error);
			} else {
				// This is still null when the description entry was missing, and also when opening
				// the zip itself failed before the lookup.
				if (zipEntryPackageDescription == null) {
					msg = new StringBuffer("\nПоступил ошибочный пакет от корреспондента: ")
										.append(source.getFileCreator().getSystemName());
					msg.append("\nИмя пакета: ").append(source.getOriginalFileName());
					msg.append("\nПакет имеет неправильный формат!");
					msg.append("\nПакет перенесен в каталог ошибочных пакетов: ").append("ErrorPackets");
					msg.append("\n----------------------------------------------");
					movePacket(fName, source);
					error.add(new Exception(msg.toString()));
					readHandler.badDocReaded(doc, error);
				} else {
					// создаем документ сведения об ошибке
					createDocError(source.getFileCreator(), source.getOriginalFileName(), descTmpFile, ex, packet != null ? packet.getPacketID() : null);
					// переносим пакет
					movePacket(fName, source);
	
					msg = new StringBuffer("\nПоступил ошибочный пакет от корреспондента: ")
											.append(source.getFileCreator().getSystemName());
					msg.append("\nИмя пакета: ").append(source.getOriginalFileName());
					msg.append("\nСформирован документ \"описаниеОшибки\"!");
					msg.append("\nПакет перенесен в каталог ошибочных пакетов: ").append("ErrorPackets");
					msg.append("\n----------------------------------------------");
	
					error.add(new Exception(msg.toString()));
					readHandler.badDocReaded(doc, error);
				}
			}
			// msg holds whichever message the chosen branch built, so every branch is logged the
			// same way.
			Msg.logMessage(msg.toString());
			Msg.logStackTrace(ex);
			// The exception is swallowed; callers see only the null result and the handler report.
			mainDoc = null;
		}
		return mainDoc;
	}

	/**
	 * Copies the stream into a temp file whose prefix is the description file name, and closes the
	 * input stream as well as the file.
	 */
	private File getDescFile(InputStream inputStream) throws IOException {
		File descFile = File.createTempFile(ATTR_DESC_FILE_NAME, null);
		FileOutputStream fos = new FileOutputStream(descFile);
		try {
			StreamPump.pumpStreams(inputStream, fos);
		} finally {
			inputStream.close();
			fos.close();
		}
		return descFile;
	}

	/**
	 * The destination is ErrorPackets/<sender system name>/<local system name>/<original name>,
	 * relative to the working directory. For sender "A", receiver "B" and name "p.zip", the result
	 * is ErrorPackets/A/B/p.zip.
	 */
	private void movePacket(File fName, DocumentSource source) throws Exception {
		String sysNameFrom = source.getFileCreator().getSystemName();
		String sysNameTo = LocalOrg.getCurrentOrg().getSystemName();
		File patternDir = new File(sysNameFrom, sysNameTo);
		File toDir = new File("ErrorPackets", patternDir.getPath());
		// mkdirs creates every missing level of ErrorPackets/sender/receiver.
		if (!toDir.exists()) {
			toDir.mkdirs();
		}
		File toFile = new File(toDir, source.getOriginalFileName());
		CFile.moveFile(fName, toFile);
		
		// Removes the file at the same sender/receiver/name path under the route directory
		// (property RouteDir, default "Route"). If no such file exists, delete simply returns
		// false.
		File deleteFile = new File(ConfigProp.getDefaultConfig().getProperty("RouteDir", "Route")
										, patternDir.getPath() + "/" + source.getOriginalFileName());
		deleteFile.delete();
	}

	/**
	 * Only the first document whose type matches, ignoring case, is parsed; if none matches or its
	 * content is null, nothing happens. Results stay in the handler for the caller to read. Only
	 * SAXParseException is rewrapped with line, URI and message; other exceptions pass through
	 * unchanged.
	 */
	protected void readAttachNames(List documents, String type, ContentHandler saxEventHandler) throws Exception {
		PFRDocumentIn inDoc = null;
		Iterator it = documents.iterator();
		while (it.hasNext()) {
			PFRDocumentIn pfrDocument = (PFRDocumentIn)it.next();
			if (pfrDocument.getType().equalsIgnoreCase(type)) {
				inDoc = pfrDocument;
				break;
			}
		}
		if (inDoc == null) {
			return;
		}
		if (inDoc.getContent() == null) {
			return;
		}

		ByteArrayInputStream inputStream = new ByteArrayInputStream(inDoc.getContent());
		try {
			XMLReader xmlReader = SAXTools.createReader(false, "");
			xmlReader.setContentHandler(saxEventHandler);
			try {
				SAXTools.parse(xmlReader, inputStream);
			} finally {
				inputStream.close();
			}
		} catch (SAXParseException ex) {
			throw new Exception(new StringBuffer("** Parsing error")
													.append(", line ")
													.append(ex.getLineNumber())
													.append(", uri ")
													.append(ex.getSystemId())
													.append("   ")
													.append(ex.getMessage())
													.toString(), ex);
		}
	}

	/**
	 * A null docType, meaning linkDocs recognized no package type, leaves the DocPackage field
	 * untouched.
	 */
	protected void setDocType(Doc doc, String docType) {
		if (docType != null) {
			doc.getContent().getField("DocPackage").setValue(docType);
		}
	}

	/**
	 * Converts the stored date-time from "yyyy-MM-dd HH:mm:ss" (with 'T' allowed as separator)
	 * into "dd.MM.yyyy HH:mm:ss". An empty or unparsable value is logged and the field is left as
	 * is. Text after the seconds, such as a zone suffix, is ignored by parse(String).
	 */
	protected void fillSendDateField(Doc doc) {
		if (doc.getContent().getField(SEND_DATE_FIELD) != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = null;
			try {
				date = sdf.parse(sendDateCorrespondent.replace('T', ' '));
			} catch (ParseException e) {
				Msg.logMessage(new StringBuffer().append("\nНе удалось получить дату из строки ").append(sendDateCorrespondent).append(". Поле дата отправки от корреспондента не будет заполнена.").toString());
				return;
			}
			sdf.applyPattern("dd.MM.yyyy HH:mm:ss");
			doc.getContent().getField(SEND_DATE_FIELD).setValue(sdf.format(date));
		}
	}

	/**
	 * Only documents flagged as zipped that have content are expanded.
	 */
	protected void unZipPacket(PFRPacketIn packet) throws IOException {
		List documents = packet.getDocuments();
		Iterator it = documents.iterator();
		while (it.hasNext()) {
			PFRDocumentIn doc = (PFRDocumentIn)it.next();
			if (doc.isZipped() && (doc.getContent() != null)) {
				unZipContent(doc);
			}
		}
	}

	/**
	 * Only the first entry of the inner archive is extracted, and it replaces the content. If the
	 * archive has no entry, both the content and the zipped flag stay unchanged.
	 */
	protected void unZipContent(PFRDocumentIn pfrDocument) throws IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(pfrDocument.getContent());
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ZipInputStream zis = new ZipInputStream(is);
		try {
			if (zis.getNextEntry() != null) {
				StreamPump.pumpStreams(zis, os);
				zis.closeEntry();

				pfrDocument.setContent(os.toByteArray());
				pfrDocument.setZipped(false);
			}
		} finally {
			is.close();
			zis.close();
			os.close();
		}
	}

	/**
	 * Our private key is the current user's preferred key, or else the organization's key for the
	 * algorithm in the local exchange agreement. It is recovered through a password prompt owned
	 * by the active window. The sender's public keys for the same algorithm go into every
	 * transform. One cipher is initialised once, shared by all documents, and disposed in finally.
	 */
	protected void decryptPacket(PFRPacketIn packet, ExternalOrg from) throws Exception {
		LocalOrg to = LocalOrg.getCurrentOrg();
		Component parent = UITools.getActiveWindow();
		PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
		PrivateKeyRecovery keyRecovery = new PrivateKeyRecovery(passwordRecovery);
		CryptoFormat cryptoFormat = PFRCryptoFormat.getCryptoFormat();
		CryptoAlgorithm alg = to.getExchangeAgreement().getCryptoAlgorithm();
		FileCipher fc = cryptoFormat.getFileCipher();
		try {
			fc.setCipherAlgorithm(alg.getAlgName());
			List theirKeys = from.getCryptoKeyList(alg);

			CryptoKey ourkey = User.getCurrentUser().getPreferredCryptoKey();
			if (ourkey == null) ourkey = to.getCryptoKey(alg);

			PrivateKey privateKey = keyRecovery.getPrivateCryptoKey(ourkey);
			fc.init(Cipher.DECRYPT_MODE, privateKey);

			PublicKey[] publicKeys = keyRecovery.getPublicCryptoKeys(theirKeys);

			List documents = packet.getDocuments();
			Iterator it = documents.iterator();
			while (it.hasNext()) {
				PFRDocumentIn pfrDocument = (PFRDocumentIn)it.next();
				// Each decrypted document gets plaintext content and a cleared crypted flag, so
				// unZipPacket and the parsers see readable data.
				if (pfrDocument.isCrypted() && (pfrDocument.getContent() != null)) {
					File file = descryptFileByContent(fc, publicKeys, pfrDocument);
					pfrDocument.setContent(PensUtil.getFileContent(file));
					pfrDocument.setCrypted(false);

					file.delete();
				}
			}
		} finally {
			fc.dispose();
		}
	}

	/**
	 * Returns the decrypted temp file, which the caller must delete. On failure both temp files
	 * are deleted, and the wrapped message names the encrypted temp file.
	 */
	protected File descryptFileByContent(FileCipher fc, PublicKey[] publicKeys,
													PFRDocumentIn doc) throws Exception {
		File from = File.createTempFile("cryp", null);
		File to = File.createTempFile("dec", null);
		FileOutputStream os = new FileOutputStream(from);
		try {
			os.write(doc.getContent());
		} finally {
			os.close();
		}
		try {
			fc.transform(from, to, publicKeys);
		} catch (Exception ex) {
			from.delete();
			to.delete();
			throw new Exception(new StringBuffer("Ошибка расшифровки файла ")
											.append(from)
											.append(": ")
											.append(ex)
											.toString(), ex);
		}
		from.delete();
		return to;
	}

	/**
	 * Same lookup rules as readAttachNames, fixed to the type описаниеСведений. The reader is
	 * handed the whole document list rather than only the matching document.
	 */
	protected void readDescription(List document) throws Exception {
		PFRDocumentIn inDoc = null;
		Iterator it = document.iterator();
		while (it.hasNext()) {
			PFRDocumentIn pfrDocument = (PFRDocumentIn)it.next();
			if (pfrDocument.getType().equalsIgnoreCase("описаниеСведений")) {
				inDoc = pfrDocument;
				break;
			}
		}
		if (inDoc == null) {
			return;
		}
		if (inDoc.getContent() == null) {
			return;
		}

		ByteArrayInputStream inputStream = new ByteArrayInputStream(inDoc.getContent());
		PFRDescriptionReader saxEventHandler = new PFRDescriptionReader(document);
		try {
			XMLReader xmlReader = SAXTools.createReader(false, "");
			xmlReader.setContentHandler(saxEventHandler);
			try {
				SAXTools.parse(xmlReader, inputStream);
			} finally {
				inputStream.close();
			}
		} catch (SAXParseException ex) {
			throw new Exception(new StringBuffer("** Parsing error")
													.append(", line ")
													.append(ex.getLineNumber())
													.append(", uri ")
													.append(ex.getSystemId())
													.append("   ")
													.append(ex.getMessage())
													.toString(), ex);
		}
	}

	/**
	 * A null handler leaves the previously stored send date unchanged.
	 */
	private void getSendDate(PFRPackageDescriptionReader saxEventHandler) {
		if (saxEventHandler == null) {
			return;
		}
		sendDateCorrespondent = saxEventHandler.getDateTime();
	}

	// создаем документы без ссылки на основной документ
	// ссылка создается в методе linkDocs для основного
	protected List createDocuments(PFRPacketIn packet, Org correspondent) throws Exception {
		// The correspondent's agreement supplies the sign format and algorithm for every signature
		// attached below.
		ExchangeAgreement agreement = correspondent.getExchangeAgreement();
		List documents = packet.getDocuments();
		List jeDocuments = new ArrayList();
		Iterator it = documents.iterator();
		while (it.hasNext()) {
			PFRDocumentIn pfrDocument = (PFRDocumentIn)it.next();
			// описание сведений уже считано
			String type = pfrDocument.getType();
			String transactionType = packet.getTransactionType();
			// Since && binds tighter than ||, a document is skipped in two cases. It is skipped if
			// it is описаниеСведений and the transaction is neither сведения nor протокол. It is
			// also skipped if the transaction is not письмо and the type is описаниеПисьма or
			// транспортнаяИнформация. So in a письмо packet, описаниеПисьма is kept and becomes a
			// document.
			if (type.equalsIgnoreCase("описаниеСведений") &&
					(!ATTR_TYPE_SVED.equalsIgnoreCase(transactionType) &&
					!"протокол".equalsIgnoreCase(transactionType)) ||
					!"письмо".equalsIgnoreCase(transactionType) &&
					(type.equalsIgnoreCase("описаниеПисьма") ||
					type.equalsIgnoreCase("транспортнаяИнформация"))) {
				continue;
			}
			// массив поиска по новому типу документа по текущему документу
			PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty.getInstanceByPfrDocType(packet.getTypeExchange(), pfrDocument.getType());
			// An unknown type is tolerated only for описаниеОшибочногоПакета, and only when an
			// earlier document already made mainDoc an ERRORDOC. In that case it is stored as an
			// attachment of mainDoc; any other unknown type fails the whole packet.
			if (pfrDocumentProperty == null) {
				// описание ошибочного пакета добавляем вложением в основной документ
				if (mainDoc != null && mainDoc.getType().getSystemName().equalsIgnoreCase(ATTR_DOC_TYPE_DEFAULT)
											&& pfrDocument.getType().equalsIgnoreCase("описаниеОшибочногоПакета")) {
					File attachFile = CFile.createTempFileName("pfr_", ATTR_DESC_FILE_NAME);
					FileOutputStream fos = new FileOutputStream(attachFile);
					ByteArrayInputStream is = new ByteArrayInputStream(pfrDocument.getContent());
					try {
						StreamPump.pumpStreams(is, fos);
					} finally {
						fos.close();
					}
					DocAttach docAttach = createDocAttach(attachFile, "packageErrorDescription.xml", "PFRNotSignописаниеОшибочногоПакета", pfrDocument.getId(), packet.getPacketID());

					DocAttachContent attaches = mainDoc.getContent().getAttaches();
					attaches.addAttach(docAttach);
					continue;
				} else {
					throw new Exception("Принят документ неизвестного типа!!! <" + pfrDocument.getType() + ">");
				}
			}
			// если это документ для создания подписи, то добавляем подпись в блок подписи
			// уже ранее созданных документов
			if (pfrDocument.isSign()) {
				List listIdDoc = PensUtil.getDocIdByPFRId(pfrDocument.getId());
				Iterator itIdList = listIdDoc.iterator();
				while (itIdList.hasNext()) {
					Integer id = ((Integer)itIdList.next());
					Doc signedDoc = PensUtil.getDoc(id);
					SignBlock signBlock = SignBlock.getSignBlock(signedDoc);
					// если подписан протокол, основным документом становится ответ на протокол
					if (signedDoc.getType().getSystemName().equalsIgnoreCase("PROTOCOL")) {
						// A signed PROTOCOL makes a fresh, unsaved PROTOCOLANSWER the main
						// document, replacing the earlier one.
						mainDoc = getNewDoc("PROTOCOLANSWER", correspondent);
					}
					if (signBlock == null) {
						// With no existing block, a new legacy block is built, saved and checked
						// right away.
						setSigns2Doc(agreement, pfrDocument.getSigns(), signedDoc, true);
						continue;
					}
					// With an existing block, the new signature records are appended, and the
					// block is saved and verified.
					createSignBlockData(signBlock, pfrDocument.getSigns());
					signBlock.save(signedDoc);
					// проверяем подпись для созданного документа
					signBlock.checkSign(signedDoc);
				}
				continue;
			}
			// The new document belongs to the correspondent and is not saved yet; linkDocs or the
			// handler saves it later.
			Doc doc = getNewDoc(pfrDocumentProperty.getJEDocType(), correspondent);

			if (!pfrDocumentProperty.isMainFile()) {
				// неосновные документы помещаются в папку входящих
				doc.setFolder(LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(ATTR_DEFAULT_FOLDER));
			}
			// добавляем вложение в документ, кроме ответа на протокол
			if (!doc.getType().getSystemName().equalsIgnoreCase("PROTOCOLANSWER")) {
				addDocAttach(doc, pfrDocument, pfrDocumentProperty, packet.getPacketID());
			}
			List signsList = pfrDocument.getSigns();
			if (!signsList.isEmpty()) {
				// The block is only placed on the content (save is false); it is persisted later
				// together with the document.
				setSigns2Doc(agreement, signsList, doc);
			}

			// Main-file and PROTOCOLANSWER documents overwrite mainDoc, so the last one in list
			// order wins. Every other document is returned for linking.
			if (pfrDocumentProperty.isMainFile()
					|| doc.getType().getSystemName().equalsIgnoreCase("PROTOCOLANSWER")) {
				mainDoc = doc;
			} else {
				jeDocuments.add(doc);
			}
		}
		// mainDoc must be set by this point. An error-type main document does not get the packet
		// description attached.
		if (!mainDoc.getType().getSystemName().equalsIgnoreCase(ATTR_DOC_TYPE_DEFAULT)) {
			// добавляем описание пакета в основной документ
			addPacketDescriptionToMainDoc(packet);
		}
		return jeDocuments;
	}

	/**
	 * Writes the buffered description bytes to TMP/packageDescription.xml relative to the working
	 * directory. The attachment takes over the file, with an empty document id.
	 */
	protected void addPacketDescriptionToMainDoc(PFRPacketIn packet) throws Exception {
		File attachFile = new File("TMP", ATTR_DESC_FILE_NAME);
		OutputStream os = new FileOutputStream(attachFile);
		ByteArrayInputStream bis = new ByteArrayInputStream(packet.getPacketDescriptionData());
		try {
			StreamPump.pumpStreams(bis, os);
		} finally {
			os.close();
			bis.close();
		}
		DocAttach docAttach = createDocAttach(attachFile, ATTR_DESC_FILE_NAME, ATTR_ATTACH_TYPE_PFR_NOT_SIGN, "", packet.getPacketID());

		DocAttachContent attaches = mainDoc.getContent().getAttaches();
		attaches.addAttach(docAttach);
	}


	/**
	 * For each document, in order, this fills the send date, derives the package type, saves the
	 * document, sets state 12, adds it to the receive batch and links it to mainDoc. The main
	 * document only gets the send date and package type; it is not saved here.
	 */
	protected void linkDocs(Doc mainDoc, List jeDocuments, Org from, String fileName) throws Exception {
		String docType = null;
		Iterator it = jeDocuments.iterator();
		while (it.hasNext()) {
			Doc doc = (Doc)it.next();
			fillSendDateField(doc);
			String docTypeSystemName = doc.getType().getSystemName();
			// Later recognized types overwrite earlier ones, but АДВ never overrides СЗВ. For
			// example, PACHIS then PACHADV gives СЗВ, while PACHADV then REESTRDSV gives ДСВ-3.
			if (docTypeSystemName.equalsIgnoreCase("PACHADV") && (docType == null || !docType.equals("СЗВ"))) {
				// тип документов в пакете - АДВ, если еще не определен как СЗВ
				docType = "АДВ";
			}
			if (docTypeSystemName.equalsIgnoreCase("PACHIS")) {
				// тип документов в пакете - СЗВ
				docType = "СЗВ";
			}
			if (docTypeSystemName.equalsIgnoreCase("REESTRDSV")) {
				// тип документов в пакете - ДСВ-3
				docType = "ДСВ-3";
			}
			if (docTypeSystemName.equalsIgnoreCase("ZUplDSV")) {
				// тип документов в пакете - ДСВ-1
				docType = "ДСВ-1";
			}
			
			if (docTypeSystemName.equalsIgnoreCase("TEXT")) {
				// тип документов в пакете - письмо
				docType = "Письмо";
			}
			
			doc.save();
			doc.setState(DocState.getDocStateByID(12));
			addDocumentToReceiveBatch(doc, from, LocalOrg.getCurrentOrg(), fileName);
			PensUtil.createLink(mainDoc, doc);
		}
		fillSendDateField(mainDoc);
		setDocType(mainDoc, docType);
	}

	/**
	 * Gets or creates the batch keyed by sender, receiver and file name. A missing batch is
	 * signalled by EDBObjectNotFound, then created and saved first, so every document of one
	 * packet lands in the same batch.
	 */
	protected void addDocumentToReceiveBatch(Doc doc, Org from, Org to, String fileName) throws SQLException {
		ReceiveBatch currentBatch;
		try {
			currentBatch = ReceiveBatch.getReceiveBatchByFile(from, to, fileName);
		} catch (EDBObjectNotFound ex) {
			currentBatch = new ReceiveBatch(from, to, fileName);
			currentBatch.save();
		}
		currentBatch.addDocument(doc);
	}

	protected void setSigns2Doc(ExchangeAgreement agreement, List signsList, Doc doc, boolean save) throws Exception {
		// добавляем подпись в документ
		SignFormat signFormat = agreement.getSignFormat();
		// на время создания блока подписи включаем поддержку устаревшего формата
		setLegacySupportSignFormat(signFormat, true);
		SignBlock signBlock = new SignBlock(agreement.getSignAlgorithm(), signFormat);
		setLegacySupportSignFormat(signFormat, false);

		createSignBlockData(signBlock, signsList);

		// The block is placed on the document content as its legacy signatures; persisting it
		// happens only when save is true.
		doc.getContent().getSigns().setLegacySigns(signBlock);
		if (save) {
			signBlock.save(doc);
			// проверяем подпись для созданного документа
			signBlock.checkSign(doc);
		}
	}

	protected void setSigns2Doc(ExchangeAgreement agreement, List signsList, Doc doc) throws Exception {
		setSigns2Doc(agreement, signsList, doc, false);
	}

	/**
	 * Block layout: a 4-byte little-endian signature count, then for each signature a 4-byte
	 * little-endian length followed by its bytes. An empty block plus a 70-byte signature gives 01
	 * 00 00 00, 46 00 00 00 and 70 bytes, 78 in total. Adding a 64-byte signature then makes the
	 * count 2 and the total 146 bytes.
	 */
	protected void createSignBlockData(SignBlock signBlock, InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4];
			byte[] signBlockData = signBlock.getData();
			if ((signBlockData != null) && (signBlockData.length > 0)) {
				// читаем количество подписей и увеличиваем на единицу
				int n = LittleEndian.intFromBytes(signBlockData, 0);
				n++;
				// записываем получившееся количество в начало блока данных
				LittleEndian.intToBytes(buf, 0, n);
				// The incremented count overwrites the first four bytes of the array returned by
				// getData before the whole array is copied out.
				System.arraycopy(buf, 0, signBlockData, 0, buf.length);
				// записываем блок данных в поток
				baos.write(signBlockData);
			} else {
				// если блок данных пуст записываем в количество подписей число 1
				LittleEndian.intToBytes(buf, 0, 1);
				baos.write(buf);
			}
			// добавляем размер блока
			LittleEndian.intToBytes(buf, 0, is.available());
			baos.write(buf);
			try {
				try {
					StreamPump.pumpStreams(is, baos);
				} finally {
					baos.flush();
				}
			} finally {
				// The stream is closed here, so callers cannot reuse it.
				is.close();
			}
			// записываем данные в блок подписи
			signBlock.setData(baos.toByteArray());
		} finally {
			baos.close();
		}
	}

	/**
	 * Appends one record per PFRSign in list order; an empty list leaves the block unchanged.
	 */
	protected void createSignBlockData(SignBlock signBlock, List signsList) throws Exception {
		Iterator it = signsList.iterator();
		while (it.hasNext()) {
			PFRSign sign = (PFRSign)it.next();
			byte[] signContent = sign.getContent();
			// формируем блок данных и добавляем его в блок подписи
			ByteArrayInputStream bis = new ByteArrayInputStream(signContent);
			try {
				createSignBlockData(signBlock, bis);
			} finally {
				bis.close();
			}
		}
	}

	// включает или выключает признак legacySupport формата подписи через рефлексию
	protected void setLegacySupportSignFormat(SignFormat signFormat, boolean value) throws IllegalAccessException {
		// Only fields declared on the runtime class itself are searched, not those of its
		// superclasses. The first name that matches, ignoring case, is set; if none matches,
		// nothing changes.
		Field[] fields = signFormat.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			if (field.getName().equalsIgnoreCase("legacySupport")) {
				field.setAccessible(true);
				field.set(signFormat, value);
				break;
			}
		}
	}

	/**
	 * Letter descriptions and transport info get fixed file names. Other documents keep their
	 * original name, reduced to its base name for the temp file. The attach type is decided by the
	 * handler class named in the property.
	 */
	protected void addDocAttach(Doc doc, PFRDocumentIn pfrDocument, PFRDocumentProperty pfrDocumentProperty, String packetID) throws Exception {
		String fileName = pfrDocument.getOriginalFileName();
		String type = pfrDocument.getType();
		if (type.equalsIgnoreCase("описаниеПисьма")) {
			fileName = "opispismo.xml";
		}
		if (type.equalsIgnoreCase("транспортнаяИнформация")) {
			fileName = "transportpismo.xml";
		}
		File attachFile = CFile.createTempFileName("pfr_", getBaseFileName(fileName));
		FileOutputStream fos = new FileOutputStream(attachFile);
		ByteArrayInputStream is = new ByteArrayInputStream(pfrDocument.getContent());
		try {
			StreamPump.pumpStreams(is, fos);
		} finally {
			fos.close();
		}
		IPFRFileFormat190R format = (IPFRFileFormat190R)Class.forName(pfrDocumentProperty.getClassName()).newInstance();
		String attachType = format.getAttachType(doc, pfrDocument, pfrDocumentProperty);

		DocAttach docAttach = createDocAttach(attachFile, fileName, attachType, pfrDocument.getId(), packetID);

		DocAttachContent attaches = doc.getContent().getAttaches();
		attaches.addAttach(docAttach);	
	}

	// имя файла без каталогов
	private static String getBaseFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		int pos = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(pos + 1);
	}

	/**
	 * With removeSource set, the attachment takes ownership of the data file. The display name
	 * passed to PensUtil comes from the attach type's name.
	 */
	protected DocAttach createDocAttach(File dataFile, String fileName, String docAttachType, String id, String packetID) throws Exception {
		DocAttach docAttach = DocAttach.createDocAttach(docAttachType);
		docAttach.setDataFile(dataFile);
		docAttach.setRemoveSource(true);
		PensUtil.setPFRAttachParams(docAttach, fileName, docAttach.getAttachType().getName(), id, packetID);
		return docAttach;
	}

	protected Doc getNewDoc(String docType, Org correspondent) throws Exception {
		// The document type is resolved by system name, and the document is created unsaved
		// through the factory.
		Doc result = DocumentFactory.getInstance().createDocument(DocType.getDocTypeBySystemName(docType), false);
		result.setOrg(correspondent);
		return result;
	}

	/**
	 * A document with a null or empty file name keeps no content, but its signatures are still
	 * loaded. Any listed document or signature entry missing from the zip aborts the whole read.
	 */
	protected void readPacketFiles(ZipFile zip, PFRPacketIn packet) throws Exception {
		List documentsList = packet.getDocuments();
		Iterator it = documentsList.iterator();
		while (it.hasNext()) {
			PFRDocumentIn document = (PFRDocumentIn)it.next();
			if ((document.getFileName() != null) && (document.getFileName().length() > 0)) {
				ZipEntry zipEntryDocument = zip.getEntry(document.getFileName());
				if (zipEntryDocument == null) {
					throw new Exception("В описании пакета указан файл документа которого нет в самом пакете!"
										+ " Имя файла " + document.getFileName());
				}
				document.setContent(PensUtil.getFileContent(zip.getInputStream(zipEntryDocument)));
			}
			// получаем подписи
			List signsList = document.getSigns();
			Iterator itSigns = signsList.iterator();
			while (itSigns.hasNext()) {
				PFRSign sign = (PFRSign)itSigns.next();
				ZipEntry zipEntrySign = zip.getEntry(sign.getFileName());
				if (zipEntrySign == null) {
					throw new Exception("В описании пакета указан файл подписи которого нет в самом пакете!"
										+ " Имя файла " + sign.getFileName());
				}
				sign.setContent(PensUtil.getFileContent(zip.getInputStream(zipEntrySign)));
			}
		}
	}

	/**
	 * The stream is buffered fully because its bytes are both parsed and kept as packet data for
	 * the later description attachment. Parsing also sets sendDateCorrespondent.
	 */
	protected PFRPacketIn readPackageDescription(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			StreamPump.pumpStreams(inputStream, bos);
		} finally {
			inputStream.close();
			bos.close();
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		PFRPackageDescriptionReader saxEventHandler = new PFRPackageDescriptionReader();
		try {
			XMLReader xmlReader = SAXTools.createReader(false, "");
			xmlReader.setContentHandler(saxEventHandler);
			try {
				SAXTools.parse(xmlReader, bis);
			} finally {
				bis.close();
			}
		} catch (SAXParseException ex) {
			throw new Exception(new StringBuffer("** Parsing error")
													.append(", line ")
													.append(ex.getLineNumber())
													.append(", uri ")
													.append(ex.getSystemId())
													.append("   ")
													.append(ex.getMessage())
													.toString(), ex);
		}
		PFRPacketIn packet = saxEventHandler.getPacket();
		packet.setPacketData(bos.toByteArray());

		getSendDate(saxEventHandler);

		packet.setPacketID(saxEventHandler.getPacketId());
		return packet;

	}

	/**
	 * Dispatches by the document's type system name to the handler class from its property; an
	 * unknown type throws.
	 */
	public void writeDoc(OutputStream os, Doc doc, Org correspondent) throws Exception {
		// определяем формат записи данного документа (инстанс класса)
		PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
		if (prop == null) {
			throw new Exception("Не найдено описание обработки типа документа <" + doc.getType().getSystemName() +"> " + doc.getType().getName());
		}
		IPFRFileFormat190R format = (IPFRFileFormat190R)Class.forName(prop.getClassName()).newInstance();
		format.writeDoc(os, doc, correspondent, prop);	
	}

	/**
	 * Builds an ERRORDOC carrying an error.xml text attachment and the saved description file, and
	 * saves it. The sender is then set as its sole destination, so fileCreator must be an
	 * ExternalOrg for the cast to succeed.
	 */
	protected void createDocError(Org fileCreator, String packet, File descFile, Exception exception, String packetID) throws Exception {
		Msg.logMessage("\nСоздание документа с причиной ошибки ...");
		DocType docType = DocType.getType(ATTR_DOC_TYPE_DEFAULT);
		Doc outDoc = new Doc(docType);
		Msg.logMessage("\nДобавление вложения ...");
		StringBuffer msg = new StringBuffer();
		msg.append("\nОшибка обработки пакета: ").append(packet).append("\n");
		msg.append("\nПакет перенесен в каталог ошибочных: ").append("ErrorPackets");
		msg.append("\nАдресат: ").append(fileCreator.getName()).append(" (").append(fileCreator.getSystemName()).append(")");
		msg.append("\nОшибка: \n").append(getException(exception));

		// добавляем вложение с ошибкой
		addAttach(outDoc, msg.toString(), packetID);
		// добавляем вложение с описанием пакета
		addDescriptionAttach(outDoc, descFile, packetID);

		// записываем результат в БД
		outDoc.save();

		List destList = new ArrayList();
		DocDestination dest = new DocDestination((ExternalOrg)fileCreator);
		destList.add(dest);
		outDoc.setDestinations(destList);
	}

	/**
	 * Returns the full stack trace, including causes, as text using the platform default charset.
	 */
	private String getException(Exception exception) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			PrintStream ps = new PrintStream(bos);
			exception.printStackTrace(ps);
		} finally {
			bos.close();
		}
		return bos.toString();
	}

	protected void addAttach(Doc doc, String str, String packetID) throws Exception {
		PFRAnswerErrorSAXDriver pfrAnswerErrorSAXDriver = new PFRAnswerErrorSAXDriver(str);
		File answerFile = new File("TMP", ATTR_ANSWER_FILE_NAME);
		// The error text is written through the SAX driver to TMP/error.xml in Windows-1251.
		SAXTools.save(pfrAnswerErrorSAXDriver, answerFile, "Windows-1251");
		PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.getInstanceByJEDocType(ATTR_DOC_TYPE_DEFAULT);
		if (propAnswerDoc == null) {
			throw new EPFRDocumentPropertyUnknown(doc.getType().getSystemName());
		}
		DocAttach docAttach = DocAttach.createDocAttach(propAnswerDoc.getAttachType());
		docAttach.setRemoveSource(true);
		docAttach.setDataFile(answerFile);
		PensUtil.setPFRAttachParams(docAttach, ATTR_ANSWER_FILE_NAME, docAttach.getAttachType().getName(), null, packetID);
		// The attachment is appended to the existing list, or to a new list when the document has
		// none yet.
		List list = doc.getContent().getAttachList();
		if (list == null) {
			list = new ArrayList();
		}
		list.add(docAttach);
		doc.getContent().setAttachList(list);
	}

	/**
	 * Moves the temporary description copy from readDoc into the error document; removeSource
	 * gives the attachment ownership of that file.
	 */
	private void addDescriptionAttach(Doc doc, File descFile, String packetID) throws Exception {
		DocAttach docAttach = DocAttach.createDocAttach(ATTR_ATTACH_TYPE_PFR_NOT_SIGN);
		docAttach.setRemoveSource(true);
		docAttach.setDataFile(descFile);
		PensUtil.setPFRAttachParams(docAttach, ATTR_DESC_FILE_NAME, docAttach.getAttachType().getName(), null, packetID);
		List list = doc.getContent().getAttachList();
		if (list == null) {
			list = new ArrayList();
		}
		list.add(docAttach);
		doc.getContent().setAttachList(list);
	}
}
