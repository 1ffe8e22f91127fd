/*
 * Turns an incoming zipped exchange packet into a transport receipt. The packet's
 * packageDescription.xml is parsed into a PFRPacketIn, and only packets whose transaction type and
 * exchange type form one of three accepted pairs get a receipt. createDoc builds and saves a
 * receipt document with a TransportReceipt XML attachment that lists each document and signature
 * in the packet, then archives it. createPacket writes that receipt into a zip, copies it into the
 * exchange route tree and logs the send in the database. The two steps share state through static
 * fields, so createPacket depends on an earlier successful createDoc.
 */
package ru.priretec.courier.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.format.legacy.fomat190r.IPFRDocument;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionReader;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.xml.jaxb.TransportReceipt;
import com.priretec.util.CFile;
import com.priretec.util.DBMS;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.zip.ZipFile;

import javax.xml.datatype.DatatypeFactory;

import org.xml.sax.SAXParseException;

import ru.priretec.core.Files;
import ru.priretec.core.Log;
import ru.priretec.core.Zip;
import ru.priretec.core.xml.Jaxb;
import ru.priretec.core.xml.Sax;
import ru.priretec.courier.format.legacy.exchange.PFRFileFormatReceipt;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;

public class CreateTransportReceipt {
	private static final String SOS_TRANSPORTRECEIPT_ATTACH_TYPE = "PFRрегистрационнаяИнформация";
	/**
	 * Matches names like 123-456-123456_123-456_ followed by any 32 characters and a .zip
	 * extension in any letter case; the substring helpers below cut this fixed-width prefix by
	 * position.
	 */
	private static final String PACKAGE_DECS_REGEXP = "((\\d{3}-\\d{3}-\\d{6}_\\d{3}-\\d{3})(_)(.{32})(\\.)((z|Z)(i|I)(p|P)))";
	private Date nowDate = new Date();
	// Пакет который обрабатываем
	private static PFRPacketIn pfrPacketIn;
	/**
	 * Carries the last receipt from createDoc to createPacket and is assigned only after every
	 * earlier step passed, whereas pfrPacketIn is assigned before any of them, so after a failed
	 * createDoc pfrPacketIn may already hold the new packet while this still holds the previous
	 * receipt.
	 */
	private static Doc pfrReceiptDoc;

/*

 Читаем коммерческий(правильный) пакет, вынимая 
сопроводительное письмо. Затем из сопроводительного письма берем
 PFRPacketIn.

 */
	private static PFRPacketIn getBusinessPFRPacketIn(File packetFile) {
		
		ZipFile zip = null;
		try {
			
			// Получаем zip файл
			zip = new ZipFile(packetFile);
			byte[] packageDescriptionData = Zip
					.read(zip, "packageDescription.xml");
			PFRPacketIn result = null;
			
			if (packageDescriptionData == null) {
				Log.error("Принятый пакет имеет неправильный формат! Отсутствует файл packageDescription.xml");
			} else {
				// Keeps only the bare file name (with no separator, lastIndexOf gives -1 and the
				// whole name stays), so a badly named packet yields null even when its description
				// is valid.
				String fileName = zip.getName().substring(zip.getName().lastIndexOf(File.separator) + File.separator.length());
				if (fileName.matches(PACKAGE_DECS_REGEXP)) {
					PFRPacketIn r = readPackageDescription(packageDescriptionData);
					// Если пакет не коммерческий или не правильно заполнен, то
					// не создаем по нему квитанцию
					if (r.getTransactionType() != null && r.getTypeExchange() != null) {
						// The two arrays are read pairwise by index and compared ignoring case,
						// e.g. Запрос with УточнениеПлатежей passes, but Запрос with Письмо does
						// not.
						String[] exTransactionType = new String[] { "Письмо",
								"Запрос", "Сведения" };
						String[] exTypeExchange = new String[] { "Письмо",
								"УточнениеПлатежей", "СведенияПФР" };
						for (int i = 0; i < exTransactionType.length; i++) {
							if (r.getTransactionType().equalsIgnoreCase(
									exTransactionType[i])
									&& r.getTypeExchange().equalsIgnoreCase(
											exTypeExchange[i])) {
								result = r;
								break;
							}
						}
					}
				}
			}
			return result;

		} catch (Exception ex) {
			Log.error("Ошибка создания транспортной квитанции", ex);
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (IOException e) {
				Log.error(e.toString());
			}
		}
		return null;
	}

	/**
	 * A SAX parse error is rethrown with its line and system id in the message, and the stream is
	 * closed either way; the packet keeps the original bytes and the id read by the parser.
	 */
	protected static PFRPacketIn readPackageDescription(byte[] data)
			throws Exception {
		
		ByteArrayInputStream bis = PensUtil
				.getInputStream(new ByteArrayInputStream(data));
		PFRPackageDescriptionReader ph = new PFRPackageDescriptionReader();
		try {
			Sax.read(bis, ph);
		} catch (SAXParseException ex) {
			throw new Exception(new StringBuffer("** Parsing error").append(", line ").append(ex.getLineNumber())
					.append(", uri ").append(ex.getSystemId()).append("   ").append(ex.getMessage()).toString(), ex);
		}
		finally{
			bis.close();
		}
		PFRPacketIn packet = ph.getPacket();
		packet.setPacketData(data);
		packet.setPacketID(ph.getPacketId());

		return packet;
	}

	/**
	 * Returns false with nothing stored when the packet is not accepted; returns true only if
	 * building, both saves, the state change and archiving all succeed, and any exception is
	 * logged as false.
	 */
	public static boolean createDoc(File packetFile, Date nowDate) {
		
		// Получаем packetIn(пакет с уведомлением и всеми документами)
		PFRPacketIn packetIn = getBusinessPFRPacketIn(packetFile);
		
		if (packetIn == null) 
			return false;

		DocType receiptDocType = PfrDocType
				.fromSystemName("SOS_TRANSPORTRECEIPT");
		
		try {
			
			pfrPacketIn = packetIn;
			
			// Создаем шаблон документа
			Doc receiptDoc = DocumentFactory.getInstance().createDocument(
					receiptDocType);
			
			// Заполняем поля шаблона
			receiptDoc.getContent().getField("ReportingType").setValue(packetIn.getTypeExchange());
			receiptDoc.getContent().getField("Packet").setValue(packetFile.getName());
			receiptDoc.getContent().getField("Destination")
					.setValue(Session.getSession().getCurrentOrg().getSystemName());
			// CreateDate comes from the nowDate argument, while the date inside the XML attachment
			// is read from the clock when it is built.
			receiptDoc.getContent().getField("CreateDate")
					.setValue(PensUtil.ATTR_DATE_TIME_XML.format(nowDate));
			receiptDoc.getContent().getField("SendDate").setValue(packetIn.getPacketDate());
			// This later write, the first 14 characters of the packet file name, replaces the
			// organisation name set above.
			receiptDoc.getContent().getField("Destination")
					.setValue(getExternalOrgSystemNameFromPacketFile(packetFile.getName()));
			DocumentFactory.getInstance().saveDocument(receiptDoc);
			DocAttach docAttach = PensUtil
					.createDocAttach(SOS_TRANSPORTRECEIPT_ATTACH_TYPE);
			docAttach.setRemoveSource(false);
			
			// Вкладываем xml
			TransportReceipt transportReceipt = new TransportReceipt();
			transportReceipt
					.setDate(DatatypeFactory.newInstance()
							.newXMLGregorianCalendar(PensUtil.ATTR_DATE_TIME_XML.format(new Date())));
			transportReceipt.setRegNum(packetIn.getSender().getSystemName());
			transportReceipt.setPacketName(packetFile.getName());
			transportReceipt.setDocId(packetIn.getPacketID());
			TransportReceipt.Package package_ = new TransportReceipt.Package();
			// Each packet document becomes one Doc entry and each of its signatures a Sign entry;
			// a packet with no documents gives an empty Package.
			for (IPFRDocument document : packetIn.getDocuments()) {
				TransportReceipt.Package.Doc docTR = new TransportReceipt.Package.Doc();
				docTR.setSigned(document.isCrypted());
				docTR.setDocId(document.getId());
				docTR.setZiped(document.isZipped());
				docTR.setDocumentType(document.getType());
				docTR.setContentType(document.getContentType());
				TransportReceipt.Package.Doc.Content content = new TransportReceipt.Package.Doc.Content();
				content.setFileName(document.getFileName());
				docTR.setContent(content);
				
				for (PFRSign sign : document.getSigns()) {
					TransportReceipt.Package.Doc.Sign signTR = new TransportReceipt.Package.Doc.Sign();
					signTR.setFileName(sign.getFileName());
					signTR.setRole(sign.getType());
					docTR.getSign().add(signTR);
				}
				package_.getDoc().add(docTR);
			}

			transportReceipt.setPackage(package_);

			File transportReceiptXML = CFile.createTempFileName("pfr_",
					"transportReceipet");

			Jaxb.write(transportReceipt, transportReceiptXML);

			docAttach.setDataFile(transportReceiptXML);
			docAttach.getData().setTextParam(AttachParams.FileName,
					"транспортнаяКвитанция.xml");
			docAttach.getData().setTextParam(AttachParams.Comment,
					docAttach.getAttachType().getName());
			docAttach.getData().setTextParam("ID_FILE",
					packetIn.getDocId());
			docAttach.getData().setTextParam("PACKET_ID",
					packetIn.getPacketID());

			// Вкладываем xml в шаблон, сохраняем шаблон
			receiptDoc.getContent().addAttach(docAttach);
			DocumentFactory.getInstance().saveDocument(receiptDoc);
			// Устанавливаем состояние документа
			receiptDoc.setState(Session.getCoreManager().getStateManager()
					.getDocStateByID(2));

			pfrReceiptDoc = receiptDoc;

			CommonUtils.move2Archive(receiptDoc);

			return true;

		} catch (Exception ex) {
			Log.error("Ошибка создания транспортной квитанции", ex);
			return false;
		}

	}

	/**
	 * Cuts upTo trailing components off the absolute path, e.g. /a/b/c/d/x.zip with upTo 3 gives
	 * /a/b; if separators run out, substring(0, -1) throws.
	 */
	private static String getUpDir(File packetFile, int upTo) {
		String result = packetFile.getAbsolutePath();
		for (int i = 0; i < upTo; i++) {
			result = result.substring(0, result.lastIndexOf(File.separator));
		}
		return result;
	}

	/**
	 * Writes user.dir/Archive/<sos_systemName>_<external org>_<packet id>.zip and copies it to
	 * <three levels above packetFile>/<sos_systemName>/<external org>/. With no prior createDoc,
	 * the null pfrPacketIn throws here, outside the try.
	 */
	public static void createPacket(File packetFile, Date nowDate,
			String sos_systemName) {
		PFRFileFormatReceipt pr = new PFRFileFormatReceipt(pfrPacketIn.getTypeExchange(),
				getExternalOrgSystemNameFromPacketFile(packetFile.getName()));

		try {

			File archiveFile = new File(new StringBuilder(System
					.getProperty("user.dir")).append(File.separatorChar).append("Archive").append(
					File.separatorChar).append(sos_systemName).append("_")
					.append(getExternalOrgSystemNameFromPacketFile(packetFile.getName())).append("_")
					.append(pfrPacketIn.getPacketID()).append(".zip").toString());

			File clientArchiveFile = new File(new StringBuilder(System
					.getProperty("user.dir")).append(File.separatorChar).append(
					"Clients").append(File.separatorChar).append(
					getExternalOrgSystemNameFromPacketFile(packetFile.getName()))
					.append(File.separatorChar).append(archiveFile.getName()).toString());
			File routeFile = new File(new StringBuilder(
					getUpDir(packetFile, 3)).append(File.separatorChar).append(sos_systemName).append(File.separatorChar)
					.append(getExternalOrgSystemNameFromPacketFile(packetFile.getName())).append(File.separatorChar).append(
					archiveFile.getName()).toString());

			OutputStream outputStream = new FileOutputStream(archiveFile);

			PFRDocumentProperty prop = PFRDocumentProperty
					.getInstanceByJEDocType(pfrReceiptDoc.getType().getSystemName());
			pr.writeDoc(outputStream, pfrReceiptDoc, new ExternalOrg(), prop);

			// Кладём пакет в каталог обмена
			Files.copy(archiveFile, routeFile);

			// Logged as sent from the local part of the incoming file name to the external part,
			// under the packet file name kept in the description.
			registerPacket(nowDate, pfrPacketIn.getPacketFileName(), 
					getLocalOrgSystemNameFromPacketFile(packetFile.getName()),
					getExternalOrgSystemNameFromPacketFile(packetFile.getName()));

		} catch (Exception ex) {
			Log.error("Ошибка создания пакета", ex);
		}
	}

	/**
	 * For 123-456-123456_123-456_..., characters 0 to 13 give 123-456-123456; shorter names throw.
	 */
	private static String getExternalOrgSystemNameFromPacketFile(
			String packetFileName) {
		return packetFileName.substring(0, 14);
	}

	/**
	 * Characters 15 to 21 give the group after the first underscore, e.g. 123-456.
	 */
	private static String getLocalOrgSystemNameFromPacketFile(String packetFileName) {
		return packetFileName.substring(15, 22);
	}

	/**
	 * Inserts one row; the statement is closed in finally, and an SQLException reaches the caller.
	 */
	private static void registerPacket(Date date, String name, String systemNameExternalOrgFrom,
			String systemNameExternalOrgTo) throws SQLException {

		final String QWERY_INSERT = "INSERT INTO STAT_SEND_PACKET_LOG (ORG_FROM, ORG_TO, SEND_DATE, PACKET) "
				+ "VALUES (?, ?, ?, ?);";

		DBMS db = DBMS.getSystemDBMS();
		PreparedStatement stmt = null;
		try {
			stmt = db.prepareStatement(QWERY_INSERT);

			stmt.setString(1, systemNameExternalOrgFrom);
			stmt.setString(2, systemNameExternalOrgTo);
			stmt.setTimestamp(3, new Timestamp(date.getTime()));
			stmt.setString(4, name);
			stmt.execute();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

}
