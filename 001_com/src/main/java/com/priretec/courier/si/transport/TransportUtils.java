/*
 * Handles statistics exchange packets: it archives received files, finds the sending and receiving
 * organizations from underscore-separated file names, logs sent packets to a table, unpacks an
 * archive into temporary files, builds and signs an operator confirmation, and zips files. The map
 * that unzipPacket returns, from entry name to temporary file, feeds both getOpisPacket and
 * getDocumentsOperatorConfirmation. The confirmation file that results is then wrapped by
 * createAnsverDoc into a document addressed to the packet sender. No state is kept between calls;
 * configuration, the database and the current session are read each time.
 */
package com.priretec.courier.si.transport;

import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.exchange.StatDocumentProperty;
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
import com.priretec.courier.util.StatUtils;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.CFile;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.StreamPump;
import com.priretec.util.bin2ascii.BASE64Encoder;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ru.priretec.courier.zip.ZipEntryRus;
import ru.priretec.courier.zip.ZipInRus;

public class TransportUtils {
	
	public static boolean copyToArch(File archeFile, Date currentDate, String from, String to) throws IOException {
		ConfigProp cfg = ConfigFactory.getDefaultConfig();
		MessageFormat dirStructure = new MessageFormat(cfg.getProperty("ArchiveDirStructure", "{0}/{2}/{1}"));
		SimpleDateFormat dateFormat = new SimpleDateFormat(cfg.getProperty("ArchiveDateFormat", "yyyyMM"));
		File archiveDir = new File(cfg.getProperty("ArchiveDir", "Archive"));
		Object[] params = new Object[] { 
				archiveDir.getPath(),
				dateFormat.format(currentDate),
				from + File.separator + to
		};
		File destDir = new File(dirStructure.format(params));
		destDir.mkdirs();
		File dest = new File(destDir, archeFile.getName());
		CFile.copyFile(archeFile, dest);
		return true;
	}

	/**
	 * Takes the text between the first and second underscore as the sender's system name, so
	 * "X_ORG1_ORG2_n.zip" gives ORG1. The name must contain at least two underscores, or the
	 * substring bounds are invalid.
	 */
	public static Org getSenderByFileName(String zipFileName) throws SQLException
	{
		int from_fileName = zipFileName.indexOf('_');
		int to_fileName = zipFileName.indexOf('_', from_fileName + 1);
		return Session.getCoreManager().getOrgManager().getOrgBySystemName(zipFileName.substring(from_fileName + 1, to_fileName));
	}
	/**
	 * Takes the text between the second and third underscore, so "X_ORG1_ORG2_n.zip" gives ORG2.
	 * The name needs at least three underscores.
	 */
	public static Org getRecepientByFileName(String zipFileName) throws SQLException
	{
		int from_fileName = zipFileName.indexOf('_');
		int to_fileName_indentify = zipFileName.indexOf('_', from_fileName + 1);
		int to_fileName = zipFileName.indexOf('_', to_fileName_indentify + 1);
		return Session.getCoreManager().getOrgManager().getOrgBySystemName(zipFileName.substring(to_fileName_indentify + 1, to_fileName));
	}
	
	/**
	 * Inserts one log row inside its own transaction. The statement is closed before commit, and
	 * closeTransaction runs in the finally block whether or not the insert or commit succeeded.
	 */
	public static void registerPacket(Date date, String zipFileName, String systemNameExternalOrgFrom, String systemNameExternalOrgTo) throws SQLException
	{
		final String QWERY_INSERT = "INSERT INTO STAT_SEND_PACKET_LOG (ORG_FROM, ORG_TO, SEND_DATE, PACKET) VALUES (?, ?, ?, ?);";
		DBMS db = DBMS.getSystemDBMS();
		db.openTransaction();
		try {
			PreparedStatement stmt = db.prepareStatement(QWERY_INSERT);
			try {
				stmt.setString(1, systemNameExternalOrgFrom);
				stmt.setString(2, systemNameExternalOrgTo);
				stmt.setTimestamp(3, new Timestamp(date.getTime()));
				stmt.setString(4, zipFileName);
				stmt.execute();
			} finally {
				stmt.close();
			}
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}
	}

	/**
	 * Extracts each entry to its own temporary file keyed by the entry name; a later entry with
	 * the same name replaces the earlier mapping. On any IOException it shows an error box,
	 * deletes the files extracted so far and returns null, so callers must check for null.
	 */
	public static Map<String, File> unzipPacket(File inFile) 
	{
		Map<String, File> unzipFiles = new HashMap<String, File>();
		
		ZipEntryRus zipEntryRus;
		FileInputStream is;
		try {
			is = new FileInputStream(inFile);

			ZipInRus zipInRus = new ZipInRus(is);
			try 
			{
				while ((zipEntryRus = zipInRus.getNextEntry()) != null) 
				{
					unzipFiles.put(zipEntryRus.getName(), getUNZipFile(zipInRus, zipEntryRus.getName()));
					// Ends the current entry only after its data has been copied to disk, before
					// the next entry is read.
					zipInRus.closeEntry();
				}
				return unzipFiles;
			} 
			finally 
			{
				is.close();
				zipInRus.close();
			}
		} 
		catch (IOException e) 
		{
			MsgBox.showErrorMessage("Ошибка обработки архива", e);
			deleteFiles(unzipFiles);
			return null;
		}
		
	}
	
	/**
	 * Deletes only the files that still exist; the map itself is left unchanged.
	 */
	private static void deleteFiles(Map<String, File> unzipFiles) {
		Set<String> keySet = unzipFiles.keySet();
		for (String fileName : keySet) {
			if (unzipFiles.get(fileName).exists())
				unzipFiles.get(fileName).delete();
		}
	}

	private static File getUNZipFile(InputStream inputStream, String fileName) throws IOException
	{
		// The entry name becomes the temp-file prefix, and a null suffix gives ".tmp".
		// File.createTempFile rejects prefixes shorter than three characters, so very short entry
		// names fail here with an exception.
		File descFile = File.createTempFile(fileName, null);
		FileOutputStream fos = new FileOutputStream(descFile);
		try {
			StreamPump.pumpStreams(inputStream, fos);
		} finally {
			fos.close();
		}
		return descFile;
	}

	/**
	 * Scans the map for an entry named packageDescription.xml, ignoring case, and parses the first
	 * match found. It returns null when the archive has no such entry.
	 */
	public static OpisPacket getOpisPacket(Map<String, File> unzipFiles) throws Exception
	{
		Set<String> keySet = unzipFiles.keySet();
		Iterator<String> iterator = keySet.iterator();
		while (iterator.hasNext())
		{
			String fileName = iterator.next();
			if (fileName.equalsIgnoreCase("packageDescription.xml"))
			{
				FileInputStream fis = new FileInputStream(unzipFiles.get(fileName));
				try {
					return XMLPersistence.
					load(OpisPacket.class, fis); 
				} finally {
					fis.close();
				}
			}	
		}
		return null;
	}
	
	/**
	 * Copies the sender and recipient IDs and types from the description and looks up their names
	 * in the local organization registry, so both IDs must resolve there. The current time is
	 * formatted twice, once for the confirmation and once for the documents block. The XML is
	 * saved as Windows-1251 to a new temp file, which the caller then owns.
	 */
	public static File getDocumentsOperatorConfirmation(OpisPacket opisPacket, Map<String, File> unzipFiles)throws Exception
	{
		DocumentsOperatorConfirmation operatorConfirmation = new DocumentsOperatorConfirmation();
		Packet packet = new Packet(); 		
		
		operatorConfirmation.setOperSendDate(
				new TagValue(ExchangeUtil.ATTR_DATE_TIME_XML.format(new Date())));
		
		String senderSystemName = opisPacket.getSender().getSubjectID();
		String senderType = opisPacket.getSender().getSubjectType();
		String senderName = Session.getCoreManager().getOrgManager().getOrgBySystemName(
				senderSystemName).getName();
		packet.setSender(new Subject(
				new TagValue(senderSystemName), 
				new TagValue(senderType), 
				new TagValue(senderName),
				new TagValue(ExchangeUtil.getNaturalID(senderSystemName))));
		
		String recipientSystemName = opisPacket.getRecipient().getSubjectID();
		String recipientType = opisPacket.getRecipient().getSubjectType();
		String recipientName = Session.getCoreManager().getOrgManager().getOrgBySystemName(
				recipientSystemName).getName();
		packet.setRecipient(new Subject(
				new TagValue(recipientSystemName), 
				new TagValue(recipientType), 
				new TagValue(recipientName),
				new TagValue(ExchangeUtil.getNaturalID(recipientSystemName))));
		
		Documents documentsOperator = new Documents();
		documentsOperator.setOperSendDate(
				new TagValue(ExchangeUtil.ATTR_DATE_TIME_XML.format(new Date())));
		
		documentsOperator.setExchangeID(
				new TagValue(opisPacket.getDocumentsID()));
		List<DocumentPropertys> documentsProperty = opisPacket.getDocument();
		
		
		for (DocumentPropertys documentPropertys : documentsProperty)
		{
			// Text-description documents, identified by either of the two type names, get no entry
			// in the confirmation.
			if (documentPropertys.getDocumentType().equalsIgnoreCase(ExchangeUtil.DOC_TYPE_TEXT_DESC_NAME) ||
					documentPropertys.getDocumentType().equalsIgnoreCase("описаниеОтчета"))
				continue;//Eсли это текстовое описание
			
			Document document = new Document();
			document.setDocumentID(
					documentPropertys.getDocumentID());
			
			List<SignProperty> signProperty = documentPropertys.getSignProperty();
			if (signProperty != null && !signProperty.isEmpty())
				for (SignProperty property : signProperty)
				{
					SignOperator signOperator = new SignOperator();
					signOperator.setRole(property.getRole());
					// Each signature's file name must be a key in the unzipped map; the file's
					// bytes are embedded as Base64.
					signOperator.setSignContent(getSignContent(unzipFiles.get(property.getFileName())));
					document.addSign(signOperator);
				}
			
			documentsOperator.addDocument(document);
		}
		packet.setDocuments(documentsOperator);
		operatorConfirmation.setPacket(packet);
		File packDescr = File.createTempFile("packageDescription.xml", null);
		XMLPersistence.save(operatorConfirmation, packDescr.getAbsolutePath(), "Windows-1251");
		return packDescr;
	}


	/**
	 * Reads the whole file into memory and returns it Base64-encoded.
	 */
	private static String getSignContent(File signFile) throws Exception 
	{
		BufferedInputStream is = new BufferedInputStream(new FileInputStream(signFile));
		try {
			BASE64Encoder encoder = new BASE64Encoder();
			return encoder.encode(ExchangeUtil.getFileContent(is));
		} finally {
			is.close();
		}
	}
	
	/**
	 * Creates a confirmation-type document whose attachment type is chosen by the packet's
	 * exchange type. The confirmation file is attached with setRemoveSource(true). Exchange and
	 * transaction types are copied from the description. The document is saved, then given the
	 * packet sender's external organization as its only destination, then registered in the
	 * document cache.
	 */
	public static void createAnsverDoc(File confirmation, OpisPacket opisPacket) throws Exception 
	{
		
		Doc answerDoc = DocumentFactory.getInstance().createDocument(
				DocType.getType(ExchangeUtil.DOC_TYPE_STAT_SOSCOMNFIRMATION));
		
		StatDocumentProperty statDocumentProperty = StatDocumentProperty.
			getInstanceByJEDocTypeAndExchangeType(opisPacket.getExchangeType(), ExchangeUtil.DOC_TYPE_STAT_SOSCOMNFIRMATION);
		
		DocAttach docAttach = StatUtils.getDocAttach(statDocumentProperty.getAttachType());
		
		docAttach.setDataFile(confirmation);
		docAttach.setRemoveSource(true);
		
		StatUtils.setStatAttachParams(docAttach, "confirmation.xml", null, null, opisPacket.getDocumentsID());
		
		answerDoc.getContent().getAttaches().addAttach(docAttach);
		answerDoc.getField("EXCHANGE_TYPE").setValue(opisPacket.getExchangeType());
		answerDoc.getField("TRANSACTION_TYPE").setValue(opisPacket.getTransactionType());
		
		answerDoc.save();
		
		List<DocDestination> dest = new ArrayList<DocDestination>();
		dest.add(new DocDestination(
				Session.getCoreManager().getOrgManager().
				getExternalOrgBySystemName(opisPacket.getSender().getSubjectID())));
		answerDoc.setDestinations(dest);
		
		DocumentFactory.getInstance().registerDocumentInCache(answerDoc);
	}

	/**
	 * Looks up the key at the SOS_ORG_TYPE level and signs the whole file content. Any failure,
	 * including a missing key that signFile then cannot use, is rethrown as one exception about
	 * getting the operator signing key, with the cause attached.
	 */
	public static byte[] signContent(File operatorConfirmation) throws Exception 
	{
		try {
			SignKey signKey = TransportUtils.getSignKey(ExchangeUtil.SOS_ORG_TYPE);
			return signFile(StatUtils.getFileContent(operatorConfirmation), signKey);
		} catch (Exception e) {
			throw new Exception("Ошибка получения ключа подписи оператора", e);
		}
	}

	/**
	 * Keeps the keys configured for the current organization whose level name matches signLevel,
	 * ignoring case, and that are also assigned to the current user; contains relies on the keys'
	 * equals. It returns the first such key, or null if none matches. It throws only when the
	 * organization has no key levels at all.
	 */
	public static SignKey getSignKey(String signLevel) throws Exception {
		List<SignKeyLevel> signKeyLevelList = 
			Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg());
		List signKeyList = 
			Session.getCoreManager().getSignManager().getSignKeysByUser(Session.getSession().getCurrentUser());
		
		if (signKeyLevelList == null ||signKeyLevelList.size() == 0)
			throw new Exception("У локальной организации не настроен ни один ключ подписи!");
		List<SignKey> keys = new ArrayList<SignKey>(1);
		for (SignKeyLevel keyLevel : signKeyLevelList)
			if (keyLevel.getLevel().getName().equalsIgnoreCase(signLevel) && signKeyList.contains(keyLevel.getKey()))
				keys.add(keyLevel.getKey());
		
		if (keys == null || keys.isEmpty())
			return null;
		
		return keys.get(0);
	}
	
	/**
	 * Gets the private key through a SessionKeyManager built on a PasswordRecovery parented to the
	 * active window. It then signs the full content in one update and returns the raw signature
	 * bytes from the key's own algorithm.
	 */
	public static byte[] signFile(byte[] content, SignKey signKey) throws Exception 
	{
		SignAlgorithm signAlgorithm = (SignAlgorithm) signKey.getAlgorithm();
		Signature signature = signAlgorithm.getSignature();
		Component parent = UITools.getActiveWindow();
		PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
		SessionKeyManager sessionKeyManager = new SessionKeyManager(passwordRecovery);
		
		PrivateKey privateKey = sessionKeyManager.getNotCheckedPrivateKey(signKey);
		
		signature.initSign(privateKey);
		signature.update(content);
		return signature.sign();
	}

	/**
	 * Loads the whole source into memory and writes it as one deflated entry at best compression
	 * into a new temp file prefixed "zip". An empty source is skipped by writeZipEntry, which
	 * leaves a valid archive with no entries.
	 */
	public static File getZipFile(File src, String entryName) throws Exception {
		byte[] fileContent = ExchangeUtil.getFileContent(src); 
		File descFile = File.createTempFile("zip", null);
		
		FileOutputStream fos = new FileOutputStream(descFile);
		ZipOutputStream zos = new ZipOutputStream(fos);
		try {
			zos.setMethod(ZipOutputStream.DEFLATED);
			zos.setLevel(Deflater.BEST_COMPRESSION);
			writeZipEntry(zos, entryName, fileContent);
		} finally {
			// finish writes the central directory before the streams are closed; the file stream
			// is closed last.
			zos.finish();			
			zos.close();
			fos.close();
		}
		return descFile;
	}
	
	/**
	 * Copies every entry of an existing archive into zos under the same name, reading each entry
	 * fully into memory. Entries with no bytes, such as directories, are dropped by writeZipEntry.
	 */
	public static void writeZipFile(ZipOutputStream zos, ZipFile zip) throws Exception {
		Enumeration enumeration = zip.entries();
		while (enumeration.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) enumeration.nextElement();
			writeZipEntry(zos, entry.getName(), ExchangeUtil.getFileContent(new BufferedInputStream(zip.getInputStream(entry))));
		}
	}

	/**
	 * Null or zero-length content is skipped without adding an entry. closeEntry sits in finally
	 * so the entry is closed even if copying fails.
	 */
	public static void writeZipEntry(ZipOutputStream zos, String entryName, byte[] fileContent) throws IOException {
		if (fileContent == null || fileContent.length == 0) 
			return;
						
		ZipEntry zipEntry = new ZipEntry(entryName);
		try {
			zos.putNextEntry(zipEntry);
				ByteArrayInputStream is = new ByteArrayInputStream(fileContent);
			try {
				StreamPump.pumpStreams(is, zos);
			} finally {
				is.close();
			} 
		} finally {
			zos.closeEntry();
		}
	}


}
