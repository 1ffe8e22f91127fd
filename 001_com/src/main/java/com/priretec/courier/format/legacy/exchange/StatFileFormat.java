/*
 * Imports a statistics exchange package from a zip archive and turns it into courier documents,
 * and exports a document by handing it to a per-type format class. readDoc drives a fixed
 * pipeline: the packageDescription.xml entry is parsed into a StatPacketIn, and the listed
 * document and signature files are read from the zip, decrypted, unpacked and turned into Doc
 * objects. The mainDoc and notSignAttach fields carry state between these steps within one readDoc
 * call and are reset at its start, so the helper methods depend on being called in that order. An
 * archive whose name matches UPGRADE_PATTERN is instead extracted as a program update and produces
 * no document.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.format.legacy.fomat.StatCorrespondent;
import com.priretec.courier.format.legacy.fomat.StatDocumentIn;
import com.priretec.courier.format.legacy.fomat.StatPacketIn;
import com.priretec.courier.format.legacy.fomat.StatSender;
import com.priretec.courier.format.legacy.fomat.StatSign;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.StreamPump;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

import ru.priretec.courier.zip.ZipEntryRus;
import ru.priretec.courier.zip.ZipInRus;

/**
 * Both import and export resolve a StatDocumentProperty and then create, by reflection, the
 * IStatFileFormat class it names. That class does the per-type work (answer documents, states,
 * links, attach types, writing), while this class handles the shared packet steps.
 */
public class StatFileFormat extends com.priretec.courier.format.model.SingleDocFileFormat {
	// основной документ пакета, с которым связываются остальные документы пакета
	private com.priretec.courier.doc.Doc mainDoc = null;
	// тип вложения: неподписанное описание пакета
	private static final String ATTR_ATTACH_TYPE_STAT_NOT_SIGN = "StatNotSignописаниеПакета";
	
	// тип вложения «сведения»
	public static final String ATTR_TYPE_SVED = "сведения";
	
	// документы, не требующие подписи, которые присоединяются вложениями к главному документу
	private java.util.ArrayList <StatDocumentIn>notSignAttach;
	
	/**
	 * isUpgrade matches this against the whole original file name. It accepts a word of up to ten
	 * characters, an underscore or dot and a yyyy-mm-dd stamp with an optional dot and three
	 * digits; or a 3-3-6 digit group; or a word, a dot and digits. Each form is followed by .zip
	 * in any letter case, so "upd.17.ZIP" matches and "upd17.zip" does not.
	 */
	public String UPGRADE_PATTERN = "((\\w{1,10}(_|\\.)\\d{4}-\\d{2}-\\d{2})|(\\w{1,10}(_|\\.)\\d{4}-\\d{2}-\\d{2}\\.\\d{3})|(\\d{3}-\\d{3}-\\d{6})|(\\w{1,10}\\.\\d++))\\.(Z|z)(I|i)(P|p)";


	@Override
	public void read(
			com.priretec.courier.format.model.DocumentSource source,
			com.priretec.courier.format.handler.IDocReadHandler readHandler
	) throws Exception {
		super.read(source, readHandler);
	}


	public com.priretec.courier.doc.Doc readDoc(
			com.priretec.courier.format.model.DocumentSource source
	) throws Exception {
		
		// isUpgrade has already extracted the update archive by this point. After the warning
		// asking for a restart, null is returned so no document is created from the archive.
		if(isUpgrade(source)){
			javax.swing.JOptionPane.showMessageDialog(
					com.priretec.ui.UITools.getActiveWindow(), 
					"Поступило обновление!\nНеобходимо перезапустить программу.", 
					"Внимание",
					javax.swing.JOptionPane.WARNING_MESSAGE
			);
			return null;
		}
		
		// These two fields hold per-call state. notSignAttach collects unsigned documents that are
		// attached to the main document later, and createDocuments sets mainDoc when it meets the
		// packet's main file. Both are cleared here so that nothing from an earlier call carries
		// into this one.
		notSignAttach = new java.util.ArrayList<StatDocumentIn>(1);
		mainDoc = null;

		try {
			java.util.zip.ZipFile zip = new java.util.zip.ZipFile(source.getFile());
			try{
				// The exact, case-sensitive entry name must exist. getOpisPacket then searches
				// case-insensitively in entry order, so it always finds an entry here. That entry
				// may be a different one whose name differs only in case, if it comes first.
				java.util.zip.ZipEntry zipEntryPackageDescription = zip.getEntry("packageDescription.xml");
				if(zipEntryPackageDescription == null)
					throw new Exception("Принятый пакет имеет неправильный формат! Отсутствует файл packageDescription.xml");
				
				java.io.BufferedInputStream opisPacketIS = getOpisPacket(zip);
				if(opisPacketIS == null)
					throw new Exception("Принятый пакет имеет неправильный формат! Отсутствует файл packageDescription.xml");
				
				com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket opisPacket =
					com.priretec.util.xml.XMLPersistence.load(com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket.class, opisPacketIS);
				
				StatPacketIn packet = new StatPacketIn("", opisPacket.getExchangeType(), opisPacket.getTransactionType());
				// ID пакета
				packet.setPacketID(opisPacket.getDocumentsID());
				// The XML load above consumed the description stream, so the stream is opened a
				// second time to keep the raw bytes. addPacketDescriptionToMainDoc later writes
				// these bytes out as an attachment.
				packet.setPacketDescriptionData(com.priretec.util.ExchangeUtil.getFileContent(getOpisPacket(zip)));
				// читаем описание пакетка
				readPackageDescription(opisPacket, packet);
				// Each step below uses the output of the one before it. readPackageDescription
				// listed the documents, and readPacketFiles fills in their bytes by the listed
				// names. Decryption must come before unZipPacket, because only decrypted content
				// can be read as a zip. readDescription parses the now plain XML, and
				// createDocuments sets mainDoc and fills notSignAttach before addAttachesToDoc and
				// linkDocs use them. linkDocs also uses this file name to key the receive batch.
				packet.setPacketFileName(source.getOriginalFileName());
				
				// читаем документы и подписи из пакета
				readPacketFiles(zip, packet);
				// расшифровываем
				decryptPacket(packet, (com.priretec.courier.doc.ExternalOrg)source.getFileCreator());
				// распаковываем сжатые документы
				unZipPacket(packet);
				// читаем документ описания отчета
				readDescription(packet);
				
				// создаем курьеровские документы
				java.util.List <com.priretec.courier.doc.Doc>jeDocuments = createDocuments(packet, source.getFileCreator());
				// если были документы с непривязанными вложения присоединяем к главному документу
				addAttachesToDoc(packet.getExchangeType(), packet.getPacketID());
				// связываем документы пакета с главным документом
				linkDocs(mainDoc, jeDocuments, source.getFileCreator(), packet.getPacketFileName());
				
				// The exchange type and the main document's type together select the format class
				// that finishes the import. If no property matches, StatDocumentPropertyUnknown
				// aborts the import.
				StatDocumentProperty prop = StatDocumentProperty.getInstanceByJEDocTypeAndExchangeType(
						opisPacket.getExchangeType(), mainDoc.getType().getSystemName()
				);
				if (prop == null)
					throw new StatDocumentPropertyUnknown(mainDoc.getType().getName());
				
				// The named class must implement IStatFileFormat and have a no-argument
				// constructor. Its five calls then run in this fixed order on the same main
				// document and packet.
				com.priretec.courier.format.legacy.exchange.IStatFileFormat format = (com.priretec.courier.format.legacy.exchange.IStatFileFormat)
					Class.forName(prop.getClassName()).newInstance();
				// выставляем поля главного документа
				format.setMailDocField(mainDoc, packet);
				// устанавливаем состояние главного документа
				format.setMainDocState(mainDoc, prop);
				// формируем ответный документ
				format.createAnswerDoc(zip, opisPacket, mainDoc, jeDocuments, packet, prop);
				// генерирум ссылки из главного  в производные от него документы
				format.linkDocs(mainDoc, prop);
				// присваиваем имя вложениям
				format.setDefaultAttachName(mainDoc);
				
			}finally{
				// Closing in finally releases the archive whether or not any step failed.
				zip.close();
			}
		}catch(Exception ex) {
		  // Any ordinary exception is logged and rethrown wrapped, so the caller gets no document.
		  // ExceptionNoDocExeption is only logged, and whatever mainDoc holds at that moment is
		  // returned.
		  com.priretec.util.Msg.logStackTrace(ex);
		  throw new Exception(ex);
		}catch(com.priretec.util.exception.ExceptionNoDocExeption ex){
			com.priretec.util.Msg.logStackTrace(ex);
		}
		
		return mainDoc;
	}

	/**
	 * Prints the exception's stack trace into an in-memory stream and returns it as a string.
	 */
	protected String getException(Exception ex) throws java.io.IOException {
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		try{
			java.io.PrintStream ps = new java.io.PrintStream(bos);
			ex.printStackTrace(ps);
		}finally{
			bos.close();
		}
		return bos.toString();
	}

	/**
	 * Only the first document whose type is описаниеОтчета, ignoring case, is used. If the packet
	 * has none, the packet's report fields stay unset. The content must already be decrypted and
	 * unpacked, since it is parsed directly as OpisReport XML.
	 */
	protected void readDescription(StatPacketIn packet) throws Exception {
		StatDocumentIn inDoc = null;
		for(Object documentObj: packet.getDocuments()) {
			StatDocumentIn document = (StatDocumentIn) documentObj;
			if (document.getType().equalsIgnoreCase("описаниеОтчета")) {
				inDoc = document;
				break;
			}
		}
		
		if (inDoc == null)
			return;
		
		com.priretec.courier.format.legacy.xml.stat.jaxb.OpisReport opisReport =
			com.priretec.util.xml.XMLPersistence.load(com.priretec.courier.format.legacy.xml.stat.jaxb.OpisReport.class,
					new java.io.ByteArrayInputStream(inDoc.getContent())
			
		);
		
		packet.setOriginalFileName(inDoc.getOriginalFileName()); // имя  в описании пакета
		packet.setNameForm(opisReport.getReportFormProperty().getReportName().getValue());
		packet.setCodeForm(opisReport.getReportFormProperty().getReportID().getValue());
		packet.setYear(opisReport.getYear().getValue());
		packet.setReportType(opisReport.getReportType().getValue());
		packet.setReportNumber(opisReport.getReportNumber().getValue());
		packet.setPeriodType(opisReport.getPeriodType().getValue());
		packet.setPeriodNumber(opisReport.getPeriodNumber().getValue());
		// The receive date is the local time of parsing, not a value taken from the report.
		packet.setReciveDate(new java.util.Date());	
	}

	/**
	 * Returns a new buffered stream over the first entry, in enumeration order, named
	 * packageDescription.xml in any letter case. It returns null when no such entry exists.
	 */
	private static BufferedInputStream getOpisPacket(java.util.zip.ZipFile zip) throws Exception {
		java.util.Enumeration enumeration = zip.entries();
		ZipEntry zipEntries;
		while(enumeration.hasMoreElements()){
			zipEntries = (ZipEntry) enumeration.nextElement();
			if(zipEntries.getName().equalsIgnoreCase("packageDescription.xml"))
				return new BufferedInputStream(zip.getInputStream(zipEntries)); 
		}
		return null;
	}

	/**
	 * Добавляет вложение с описанием ошибки
	 * @param doc Doc
	 * @param errors String
	 * @param packetID String
	 */
	protected void addErrorAttach(com.priretec.courier.doc.Doc doc, String errors, 
			String packetID) throws Exception {
		// The error text is written to a fixed file named "error" in a TMP directory relative to
		// the working directory. It is stored as ErrorDesc XML in Windows-1251, and the attachment
		// gets a newly created GUID string as its id.
		java.io.File answerFile = new java.io.File("TMP", "error");
		// свойства типа документа ошибки
		StatDocumentProperty propAnswerDoc = StatDocumentProperty.getInstanceByStatDocType(
				ExchangeUtil.TAG_TRANSACTION_TYPE_ERROR, 
				ExchangeUtil.TAG_EXCHANGE_TYPE_ERROR
		);
				
		com.priretec.courier.format.legacy.xml.stat.jaxb.ErrorDesc errorDesc = 
			new com.priretec.courier.format.legacy.xml.stat.jaxb.ErrorDesc();
		errorDesc.setError(new com.priretec.courier.format.legacy.xml.stat.jaxb.TagValue(errors));
		com.priretec.util.xml.XMLPersistence.save(errorDesc, answerFile.getAbsolutePath(), "Windows-1251");
				
		com.priretec.courier.doc.DocAttach docAttach = com.priretec.courier.util.StatUtils.getDocAttach(
				propAnswerDoc.getAttachType()
		);
		docAttach.setRemoveSource(true);
		docAttach.setDataFile(answerFile);
		com.priretec.courier.util.StatUtils.setStatAttachParams(
				docAttach, 
				com.priretec.util.ExchangeUtil.TAG_EXCHANGE_ERROR_FILE_NAME,
				docAttach.getAttachType().getName(),
				ru.priretec.core.GUID.createNew().plainLocase(),
				packetID
		);
		// The document may have no attach list yet. In that case a new list is created, and the
		// list is set back on the content either way.
		java.util.List <com.priretec.courier.doc.DocAttach>list = doc.getContent().getAttachList();
		if(list == null)
			list = new java.util.ArrayList <com.priretec.courier.doc.DocAttach>(1);
		list.add(docAttach);
		doc.getContent().setAttachList(list);
	}

	/**
	 * добавляет вложение с описанием ошибоного документа
	 * @param doc Doc
	 * @param packetID String
	 */
	protected void addErrorDescriptionAttach(com.priretec.courier.doc.Doc doc, 
			java.io.File descFile, String packetID) throws Exception {
		// Follows the same flow as addErrorAttach, but the data comes from a file supplied by the
		// caller. Removal of the source is set to false here, whereas addErrorAttach, which writes
		// its own file, sets it to true.
		StatDocumentProperty propErrorDescDoc = StatDocumentProperty.getInstanceByStatDocType(
				ExchangeUtil.TAG_TRANSACTION_TYPE_ERROR, 
				ExchangeUtil.TAG_EXCHANGE_TYPE_ERROR_DESC
		);
		com.priretec.courier.doc.DocAttach docAttach = com.priretec.courier.util.StatUtils.getDocAttach(
				propErrorDescDoc.getAttachType()
		);
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(descFile);
		java.lang.String attachName = ExchangeUtil.TAG_EXCHANGE_ERROR_DESC_FILE_NAME;
		com.priretec.courier.util.StatUtils.setStatAttachParams(
				docAttach, 
				attachName, 
				docAttach.getAttachType().getName(),
				ru.priretec.core.GUID.createNew().plainLocase(),
				packetID
		);
		java.util.List <com.priretec.courier.doc.DocAttach>list = doc.getContent().getAttachList();
		if(list == null)
			list = new java.util.ArrayList<com.priretec.courier.doc.DocAttach>(1);
		list.add(docAttach);
		doc.getContent().setAttachList(list);
	}

	/**
	 * Распаковывает сжатые документы пакета
	 * @param packet StatPacketIn
	 */
	protected void unZipPacket(StatPacketIn packet) throws java.io.IOException {
		// Only documents that are flagged as zipped and have content are unpacked. Documents that
		// had no file in the packet keep null content and are skipped.
		java.util.List<StatDocumentIn>documents = packet.getDocuments();
		for(StatDocumentIn doc: documents) {
			if(doc.isZipped() && doc.getContent() != null)
				unZipContent(doc);
		}
	}

	/**
	 * Only the first entry of the inner archive is read, and its bytes replace the content. If the
	 * archive has no entries, both the content and the zipped flag stay as they were. For example,
	 * an inner zip holding report.xml and then extra.xml yields only the bytes of report.xml.
	 */
	protected void unZipContent(StatDocumentIn pfrDocument) throws java.io.IOException {
		java.io.ByteArrayInputStream is = new java.io.ByteArrayInputStream(pfrDocument.getContent());
		java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
		java.util.zip.ZipInputStream zis = new java.util.zip.ZipInputStream(is);
		try{
			if(zis.getNextEntry() != null){
				com.priretec.util.StreamPump.pumpStreams(zis, os);
				zis.closeEntry();
				pfrDocument.setContent(os.toByteArray());
				pfrDocument.setZipped(false);
			}
		}finally{
			is.close();
			zis.close();
			os.close();
		}
	}

	/**
	 * Расшифровыает пакет
	 * @param packet StatPacketIn
	 * @param from ExternalOrg
	 */
	protected void decryptPacket(StatPacketIn packet, 
			com.priretec.courier.doc.ExternalOrg from) throws Exception {
		// Crypto is initialised for each encrypted document inside descryptFileByContent.
		// disposeCrypto runs once in the finally below, even when a document fails.
		try {
			List<StatDocumentIn>documents = packet.getDocuments();
			// расшифровываем  документы и вложения
			for(StatDocumentIn pfrDocument: documents) {
				if(pfrDocument.isCrypted() && pfrDocument.getContent() != null) {
					byte []content = descryptFileByContent(pfrDocument, from);
					pfrDocument.setContent(content);
					pfrDocument.setCrypted(false);
				}
			}			
		}finally{
			com.priretec.courier.util.CommonCryptoUtil.disposeCrypto();
		}
	}

	/**
	 * Initialises crypto between the current organisation and the correspondent with a fixed mode
	 * argument, then transforms the whole content in memory. A failure is rethrown with the
	 * document's file name in the message and the original exception as the cause.
	 */
	protected byte[] descryptFileByContent(StatDocumentIn doc, 
			com.priretec.courier.doc.ExternalOrg correspondent) throws Exception {
		com.priretec.courier.util.CommonCryptoUtil.initCrypto(com.priretec.courier.app.Session.getSession().getCurrentOrg(), 
				correspondent, 2);
		try{
			return com.priretec.courier.util.CommonCryptoUtil.transformContent(doc.getContent());
		}catch(Exception ex){
			throw new Exception("Ошибка расшифровки документа "+doc.getFileName()+" : "+ex.getMessage(), ex);
		}
	}

	/**
	 * Walks the packet documents in description order and sorts each into one of five cases. A
	 * report description is skipped unless the transaction type is "отчет"; an error document is
	 * kept on the packet; signatures are applied to stored documents; unsigned attachments are
	 * deferred to notSignAttach; anything else becomes a new document. Returns the new non-main
	 * documents. The main file's document goes to mainDoc instead, and a later main file replaces
	 * an earlier one.
	 */
	protected java.util.List <com.priretec.courier.doc.Doc>createDocuments(
			StatPacketIn packet, com.priretec.courier.doc.Org correspondent) throws Exception {
		boolean isErrorDoc = false;
		com.priretec.courier.format.ExchangeAgreement agreement = correspondent.getExchangeAgreement();
		List<StatDocumentIn>documents = packet.getDocuments();
		java.util.List <com.priretec.courier.doc.Doc>jeDocuments = new java.util.ArrayList <com.priretec.courier.doc.Doc>();
		for(StatDocumentIn statDocument: documents) {
			java.lang.String type = statDocument.getType();
			String transactionType = packet.getTransactionType();
			if(type.equalsIgnoreCase(com.priretec.util.ExchangeUtil.DOC_TYPE_DESCREPORT) &&
	           !"отчет".equalsIgnoreCase(transactionType))
			   continue;
			if(type.equalsIgnoreCase(com.priretec.util.ExchangeUtil.TAG_EXCHANGE_TYPE_ERROR)) {
				isErrorDoc = true;
				packet.setErrorDoc(statDocument);
			} else {
				StatDocumentProperty statDocumentProperty = StatDocumentProperty.getInstanceByStatDocType(
						packet.getExchangeType(), statDocument.getType()
				);
				// The property is looked up by exchange type and stat type. A pair with no
				// property aborts the whole import.
				if(statDocumentProperty == null)
					throw new Exception("Принят документ неизвестного типа!!! <"+statDocument.getType()+">");
				// A document marked as signed carries only signatures. Each stored document mapped
				// to its stat id receives them: in a new, saved sign block if it has none, or
				// appended to its existing block. In the second case that block is saved and the
				// document's signature checked.
				if(statDocument.isSign()) {
					List listIdDoc = com.priretec.util.ExchangeUtil.getDocIdByStatId(statDocument.getId());
					for(Object aListIdDoc: listIdDoc) {
						Integer id = (Integer)aListIdDoc;
						com.priretec.courier.doc.Doc _doc = com.priretec.util.ExchangeUtil.getDoc(id);
						com.priretec.courier.doc.sign.SignBlock signBlock =
							com.priretec.courier.app.Session.getCoreManager().getSignManager().getSignBlock(_doc);
						if(signBlock == null) {
							setSigns2Doc(agreement, statDocument.getSigns(), _doc, true);
						}else {
							createSignBlockData(signBlock, statDocument.getSigns());
							com.priretec.courier.app.Session.getCoreManager().save(signBlock);
							com.priretec.util.ExchangeUtil.checkDocSign(_doc);
						}	
					}
				} else {
					String docType = statDocumentProperty.getJEDocType();
					// Any JE document type containing _NOT_SIGN_ATTACH, at any position, does not
					// become a document of its own. addAttachesToDoc later attaches it to mainDoc,
					// which may not be known yet at this point in the loop.
					if(docType.lastIndexOf("_NOT_SIGN_ATTACH")!=-1){
						notSignAttach.add(statDocument);
					} else {
						com.priretec.courier.doc.Doc doc = getNewDoc(docType, correspondent);			
						// Only non-main documents are placed in the Income folder. The main
						// document's folder is not set here.
						if (!statDocumentProperty.isMainFile())
							doc.setFolder(getIncomFolder());
						addDocAttach(doc, statDocument, statDocumentProperty, packet.getPacketID());
						List signsList = statDocument.getSigns();
						// Signatures of a new document are applied with save set to false, so the
						// sign block is not stored at this point.
						if(!signsList.isEmpty())
							// подписи оформляются по соглашению об обмене с корреспондентом
							setSigns2Doc(agreement, signsList, doc);
						if(statDocumentProperty.isMainFile()) {
							mainDoc = doc;
						} else {
							jeDocuments.add(doc);
						}
					}
				}	
			}
		}
		// добавляем описание пакета к главному документу
		addPacketDescriptionToMainDoc(packet);
		// The packet description and error document are attached only after the loop, because
		// mainDoc is known only once the main file has been seen.
		if(isErrorDoc)
			// добавляем документ ошибки вложением к главному документу
			addErrorDocToMainDoc(packet);
		return jeDocuments;
	}
	/**
	 * Resolves the subfolder of the current organisation's root folder whose folder type has the
	 * system name Income.
	 */
	public com.priretec.courier.doc.Folder getIncomFolder() throws SQLException{
		return com.priretec.courier.app.Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(
				com.priretec.courier.app.Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Income"));
	}
	/**
	 * Reads the documents deferred by createDocuments, so it must run after it. Each one is looked
	 * up again by exchange type and its own type, then attached to mainDoc with the packet id.
	 */
	public void addAttachesToDoc(String exchangeType, String packetID) throws Exception {
		ArrayList <StatDocumentIn>notSignAttach = this.notSignAttach;
		for(StatDocumentIn statDocument: notSignAttach) {
			StatDocumentProperty statDocumentProperty = StatDocumentProperty.getInstanceByStatDocType(
					exchangeType, statDocument.getType()
			);
			addDocAttach(mainDoc, statDocument, statDocumentProperty, packetID);
		}
	}
	
	protected com.priretec.courier.doc.Doc getNewDoc(String docType,
								com.priretec.courier.doc.Org correspondent) throws Exception{
		com.priretec.courier.doc.Doc result = com.priretec.courier.doc.DocumentFactory.getInstance().createDocument(
				com.priretec.courier.doc.DocType.getDocTypeBySystemName(docType), false
		);
		// The correspondent passed in becomes the new document's organisation.
		result.setOrg(correspondent);
		return result;
	}
	
	/**
	 * Writes the raw description bytes kept by readDoc to TMP/packageDescription.xml. The file is
	 * then attached to mainDoc with the not-signed description attach type and an empty id.
	 */
	protected void addPacketDescriptionToMainDoc(StatPacketIn packet) throws Exception {
		java.io.File attachFile = new java.io.File("TMP", "packageDescription.xml");
		java.io.OutputStream os = new java.io.FileOutputStream(attachFile);
		java.io.ByteArrayInputStream bis = new java.io.ByteArrayInputStream(packet.getPacketDescriptionData());
		try{
			com.priretec.util.StreamPump.pumpStreams(bis, os);
		}finally{
			os.close();
			bis.close();
		}
		com.priretec.courier.doc.DocAttach docAttach = createDocAttach(
				attachFile,
				"packageDescription.xml",
				ATTR_ATTACH_TYPE_STAT_NOT_SIGN,
				"",
				packet.getPacketID());
		com.priretec.courier.doc.contents.DocAttachContent attaches = mainDoc.getContent().getAttaches();
		attaches.addAttach(docAttach);
	}
	
	/**
	 * Writes the error document's content, already decrypted and unpacked, to a file in TMP named
	 * by TAG_EXCHANGE_ERROR_FILE_NAME. It is attached to mainDoc as DOC_ATTACH_TYPE_ERROR.
	 * createDocuments calls this only after it has set the packet's error document.
	 */
	protected void addErrorDocToMainDoc(StatPacketIn packet) throws Exception {
		java.io.File attachFile = new java.io.File("TMP", com.priretec.util.ExchangeUtil.TAG_EXCHANGE_ERROR_FILE_NAME);
		java.io.OutputStream os = new java.io.FileOutputStream(attachFile);
		java.io.ByteArrayInputStream bis = new java.io.ByteArrayInputStream(packet.getErrorDoc().getContent());
		try{
			com.priretec.util.StreamPump.pumpStreams(bis, os);
		}finally{
			os.close();
			bis.close();
		}
		com.priretec.courier.doc.DocAttach docAttach = createDocAttach(
				attachFile,
				com.priretec.util.ExchangeUtil.TAG_EXCHANGE_ERROR_FILE_NAME,
				com.priretec.util.ExchangeUtil.DOC_ATTACH_TYPE_ERROR,
				"",
				packet.getPacketID());
		com.priretec.courier.doc.contents.DocAttachContent attaches = mainDoc.getContent().getAttaches();
		attaches.addAttach(docAttach);
	}
	
	/**
	 * Each secondary document is first saved, then given the state with ID 12. It is then filed
	 * into the receive batch of the packet file and linked from mainDoc.
	 */
	protected void linkDocs(com.priretec.courier.doc.Doc mainDoc,
							java.util.List <com.priretec.courier.doc.Doc>jeDocuments,
							com.priretec.courier.doc.Org from,
							java.lang.String fileName) throws Exception {
		for(com.priretec.courier.doc.Doc jeDocument: jeDocuments) {
			jeDocument.save(true);
			jeDocument.setState(
					com.priretec.courier.app.Session.getCoreManager().getStateManager().getDocStateByID(12));
			addDocumentToReceiveBatch(jeDocument, from, 
					com.priretec.courier.app.Session.getSession().getCurrentOrg(),
					fileName);
			com.priretec.util.ExchangeUtil.createLink(mainDoc, jeDocument);
		}
	}
	
	///////////////для принятых пакетов//////////////////////
	protected void addDocumentToReceiveBatch(com.priretec.courier.doc.Doc doc,
											com.priretec.courier.doc.Org from,
											com.priretec.courier.doc.Org to,
											java.lang.String fileName) throws java.sql.SQLException {
		// All documents in a batch share one key: sender, receiving current organisation and
		// packet file name. When the lookup throws EDBObjectNotFound, a new batch with that key is
		// created and saved before the document is added.
		com.priretec.courier.format.ReceiveBatch currentBatch;
		try{
			currentBatch = com.priretec.courier.app.Session.getCoreManager().getReceiveBatchManager().getReceiveBatchByFile(
					from, to, fileName);	
		}catch(com.priretec.util.EDBObjectNotFound ex){
			currentBatch = new com.priretec.courier.format.ReceiveBatch(from, to, fileName);
			com.priretec.courier.app.Session.getCoreManager().save(currentBatch);
		}
		com.priretec.courier.app.Session.getCoreManager().getReceiveBatchManager().addDocument(currentBatch, doc);
	}

	protected void setSigns2Doc(com.priretec.courier.format.ExchangeAgreement agreement, 
			List signsList, com.priretec.courier.doc.Doc doc, boolean save) 
	throws Exception {
		// The legacySupport flag is switched on only around the SignBlock constructor and off
		// right after. The block then receives the signatures in list order and is set as the
		// document's legacy signs. With save true, the block is bound to the document's DBID,
		// stored and the signature checked, so the document needs a database id.
		com.priretec.courier.format.SignFormat signFormat = agreement.getSignFormat();
		// на время создания блока подписей включаем поддержку устаревшего формата через рефлексию
		setLegacySupportSignFormat(signFormat, true);
		com.priretec.courier.doc.sign.SignBlock signBlock = new com.priretec.courier.doc.sign.SignBlock(
			agreement.getSignAlgorithm(), signFormat
		);
		setLegacySupportSignFormat(signFormat, false);
		createSignBlockData(signBlock, signsList);
		doc.getContent().getSigns().setLegacySigns(signBlock);
		if(save){
			signBlock.setDocDBID(doc.getDBID());
			com.priretec.courier.app.Session.getCoreManager().save(signBlock);
			com.priretec.util.ExchangeUtil.checkDocSign(doc);
		}
	}
	
	protected void setSigns2Doc(com.priretec.courier.format.ExchangeAgreement agreement, 
			List signsList, com.priretec.courier.doc.Doc doc) 
			throws Exception {
		setSigns2Doc(agreement, signsList, doc, false);
	}
	
	/**
	 * Appends one signature to the block's data. The data is a 4-byte signature count, then, for
	 * each signature, a 4-byte length and its bytes. An empty block starts the count at 1;
	 * otherwise the stored count is read, incremented and written back into the existing array
	 * before the whole array is copied. Example: an empty block plus a 100-byte signature gives 4
	 * + 4 + 100 = 108 bytes. A second, 50-byte signature gives count 2 and 108 + 4 + 50 = 162
	 * bytes.
	 */
	protected void createSignBlockData(com.priretec.courier.doc.sign.SignBlock signBlock, java.io.BufferedInputStream is) 
	throws Exception {
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		try{
			byte []buf = new byte[4];
			byte []signBlockData = signBlock.getData();
			if(signBlockData == null || signBlockData.length == 0){
				com.priretec.util.LittleEndian.intToBytes(buf, 0, 1);
				baos.write(buf);
			}else{
				int n = com.priretec.util.LittleEndian.intFromBytes(signBlockData, 0);
				n++;
				com.priretec.util.LittleEndian.intToBytes(buf, 0, n);
				System.arraycopy(buf, 0, signBlockData, 0, buf.length);
				baos.write(signBlockData);
			}
			// The length comes from available(). For a fresh buffered stream over a byte array, as
			// the List overload builds, that is the full size of the signature.
			com.priretec.util.LittleEndian.intToBytes(buf, 0, is.available());
			baos.write(buf);
			try{
				try{
					com.priretec.util.StreamPump.pumpStreams(is, baos);
				}finally{
					baos.flush();
				}
			}finally{
				is.close();
			}
			signBlock.setData(baos.toByteArray());
		}finally{
			baos.close();
		}
	}
	
	/**
	 * Each StatSign's content is wrapped in its own stream and appended in list order, so the
	 * count in the block grows by one per signature.
	 */
	protected void createSignBlockData(com.priretec.courier.doc.sign.SignBlock signBlock, List signsList) throws Exception {
		for(Object aSignsList: signsList) {
			StatSign sign = (StatSign)aSignsList;
			byte []signContent = sign.getContent();
			java.io.BufferedInputStream bis = new java.io.BufferedInputStream(new ByteArrayInputStream(signContent));
			try{
				createSignBlockData(signBlock, bis);
			}finally{
				bis.close();
			}
		}
	}
	/**
	 * Looks only at fields declared on the runtime class itself, not on its superclasses. It sets
	 * the first field whose name equals legacySupport, ignoring case; if there is no such field,
	 * nothing changes.
	 */
	private static void setLegacySupportSignFormat(com.priretec.courier.format.SignFormat signFormat, boolean value) throws java.lang.IllegalAccessException {
		java.lang.reflect.Field []fields = signFormat.getClass().getDeclaredFields();
		for(int i = 0; i < fields.length; i++){
			java.lang.reflect.Field field = fields[i];
			if(field.getName().equalsIgnoreCase("legacySupport")){
				field.setAccessible(true);
				field.set(signFormat, value);
				break;
			}
		}
	}
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Добавляет вложение в документ
	 * @param doc Doc
	 * @param statDocument StatDocumentIn
	 * @param statDocumentProperty StatDocumentProperty
	 * @param packetID String
	 */
	protected void addDocAttach(
				com.priretec.courier.doc.Doc doc, 
				StatDocumentIn statDocument, 
				StatDocumentProperty statDocumentProperty,
				String packetID) throws Exception {
		// The document's bytes are copied to a new temp file named from the original file name
		// with the prefix stat_. The format class named in the property then picks the attach
		// type, and the attachment carries the document's own id and the packet id.
		String fileName = statDocument.getOriginalFileName();
		
		File attachFile = com.priretec.util.CFile.createTempFileName("stat_", fileName);
		FileOutputStream fos = new FileOutputStream(attachFile);
		java.io.ByteArrayInputStream bis = new java.io.ByteArrayInputStream(statDocument.getContent());
		try{
			com.priretec.util.StreamPump.pumpStreams(bis, fos);
		}finally{
			fos.close();
			bis.close();
		}
		IStatFileFormat format = (IStatFileFormat)Class.forName(statDocumentProperty.getClassName()).newInstance();
		String attachType = format.getAttachType(doc, statDocument, statDocumentProperty); 
		com.priretec.courier.doc.DocAttach docAttach = createDocAttach(attachFile, fileName, attachType, statDocument.getId(), packetID);
		com.priretec.courier.doc.contents.DocAttachContent attaches = doc.getContent().getAttaches();
		attaches.addAttach(docAttach);
	}
	
	/**
	 * addDocAttach, addPacketDescriptionToMainDoc and addErrorDocToMainDoc all use this method.
	 * Removal of the data file is switched on, and the type name is taken from the resolved attach
	 * type.
	 */
	protected com.priretec.courier.doc.DocAttach createDocAttach(java.io.File dataFile, 
					String fileName, String docAttachType, String id, String packetID) 
					throws Exception {
		com.priretec.courier.doc.DocAttach docAttach = com.priretec.courier.util.StatUtils.getDocAttach(docAttachType);
		docAttach.setDataFile(dataFile);
		docAttach.setRemoveSource(true);
		com.priretec.courier.util.StatUtils.setStatAttachParams(
				docAttach, 
				fileName,
				docAttach.getAttachType().getName(),
				id,
				packetID);
		return docAttach;
	}
	
	/**
	 * Entries are looked up by exact name. A document without a file name gets no content, which
	 * decryptPacket and unZipPacket then skip. A named document or signature file missing from the
	 * archive aborts the import.
	 */
	protected void readPacketFiles(java.util.zip.ZipFile zip, StatPacketIn packet) throws Exception {
		List documentsList = packet.getDocuments();
		for(Object aDocumentsList: documentsList) {
			StatDocumentIn document = (StatDocumentIn) aDocumentsList;
			if(document.getFileName() != null && document.getFileName().length() > 0){
				ZipEntry zipEntryDocument = zip.getEntry(document.getFileName());
				if(zipEntryDocument == null)
					throw new Exception("В описании пакета указан файл документа которого нет в самом пакете! Имя файла "+document.getFileName());
				document.setContent(com.priretec.util.ExchangeUtil.getFileContent(
						new java.io.BufferedInputStream(zip.getInputStream(zipEntryDocument))));
			}
			List signsList = document.getSigns();
			for(Object aSignsList: signsList) {
				StatSign sign = (StatSign)aSignsList;
				java.util.zip.ZipEntry zipEntrySign = zip.getEntry(sign.getFileName());
				if(zipEntrySign == null)
					throw new Exception("В описании пакета указан файл подписи которого нет в самом пакете! Имя файла "+sign.getFileName());
				sign.setContent(com.priretec.util.ExchangeUtil.getFileContent(
						new java.io.BufferedInputStream(zip.getInputStream(zipEntrySign))));
			}
		}
	}

	/**
	 * The sender's organisation name is resolved by system name through the org manager. Documents
	 * are added in the order the description lists them, which is the order createDocuments later
	 * processes them. originalFileName comes from createFileName, while fileName is the entry name
	 * inside the archive.
	 */
	protected void readPackageDescription(com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket opisPacket, StatPacketIn packet) throws Exception {
		StatSender sender = new StatSender();
		sender.setSystemName(opisPacket.getSender().getSubjectID());
		sender.setType(opisPacket.getSender().getSubjectType());
		packet.setSender(sender);
		
		
		packet.setOrgName(com.priretec.courier.app.Session.getCoreManager().getOrgManager().getOrgBySystemName(opisPacket.getSender().getSubjectID()).getName());
		StatCorrespondent correspondent = new StatCorrespondent();
		correspondent.setSystemName(opisPacket.getRecipient().getSubjectID());
		correspondent.setType(opisPacket.getRecipient().getSubjectType());
		packet.setCorrespondent(correspondent);
		List <com.priretec.courier.format.legacy.xml.stat.jaxb.DocumentPropertys>documensProperty = opisPacket.getDocument();
		for(com.priretec.courier.format.legacy.xml.stat.jaxb.DocumentPropertys documentProperty: documensProperty){
			StatDocumentIn document = new StatDocumentIn();
			document.setId(documentProperty.getDocumentID());
			document.setContentType(documentProperty.getContentsType());
			document.setType(documentProperty.getDocumentType());
			document.setZipped(documentProperty.isZipped());
			document.setCrypted(documentProperty.isCrypted());
			document.setOriginalFileName(createFileName(documentProperty));
			document.setFileName(documentProperty.getContentProperty().getFileName());
			List<com.priretec.courier.format.legacy.xml.stat.jaxb.SignProperty>signsPropertysignsProperty = documentProperty.getSignProperty();
			if(signsPropertysignsProperty != null && !signsPropertysignsProperty.isEmpty()) {
				for(com.priretec.courier.format.legacy.xml.stat.jaxb.SignProperty signProperty: signsPropertysignsProperty) {
					StatSign sign = new StatSign();
					sign.setFileName(signProperty.getFileName());
					sign.setType(signProperty.getRole());
					document.addSign(sign);
				}
			}
			packet.addDocument(document);
		}
	}
	/**
	 * When the description gives no file name, one is built from the document type and the
	 * extension that getFileContentType returns. For example, if that returns xml for the content
	 * type, document type otchet gives otchet.xml.
	 */
	public String createFileName(com.priretec.courier.format.legacy.xml.stat.jaxb.DocumentPropertys documentProperty){
		String originalFileName = documentProperty.getFileNeme();
		if(originalFileName == null || originalFileName.length() <= 0){
			originalFileName = documentProperty.getDocumentType()+"."+com.priretec.util.ExchangeUtil.getFileContentType(
					documentProperty.getContentsType());
		}
		return originalFileName;
	}
	
	
	////////////////////////////////ЭКСПОРТ ПАКЕТА/////////////////////////////////
	
	public void writeDoc(java.io.OutputStream os, com.priretec.courier.doc.Doc doc,
						com.priretec.courier.doc.Org correspondent) throws Exception {
		// Export looks up the property by the document's type alone and leaves all writing to the
		// named format class. An unknown type aborts, with the type's system name and display name
		// in the message.
		StatDocumentProperty prop = StatDocumentProperty.getInstanceByJEDocType(
				doc.getType().getSystemName()
		);
		if(prop == null)
			throw new Exception("Не найдено описание обработки типа документа <"+doc.getType().getSystemName()+"> "+doc.getType().getName());
		IStatFileFormat format = (IStatFileFormat)Class.forName(prop.getClassName()).newInstance();
		format.writeDoc(os, doc, correspondent, prop);
	}

	/**
	 * Only names that match UPGRADE_PATTERN in full count as updates. Entries are extracted under
	 * the directory from the Upgrade.dir setting, which defaults to Upgrade. A matching name
	 * returns true even if nothing was written.
	 */
	private boolean isUpgrade(DocumentSource source) throws IOException {
		if(!source.getOriginalFileName().matches(UPGRADE_PATTERN))
			return false;
		File file = source.getFile();
		File upgradeDir = new File(com.priretec.util.ConfigFactory.getDefaultConfig().getProperty("Upgrade.dir", "Upgrade"));
		StreamPump streamPump = new StreamPump();
		ZipInRus zipInRus = new ZipInRus(file);
		try {
			ZipEntryRus ze;
			while ((ze = zipInRus.getNextEntry()) != null ) {
				String fileName = ze.getName();
				File f = new File(upgradeDir, fileName);
				// элементы архива, указывающие за пределы каталога обновлений, пропускаются
				if (!f.getCanonicalPath().startsWith(upgradeDir.getCanonicalPath() + File.separator))
					continue;
				// Parent directories are created before the directory-entry check, so nested paths
				// exist for both files and directory entries.
				File dir = new File(f.getParent());
				dir.mkdirs();
				if (fileName.endsWith("/")) {
					f.mkdirs();
					continue;
				}
				// Files that already exist are left untouched, so extracting the same update twice
				// does not overwrite earlier files.
				if(f.exists())
					continue;

				try {
					FileOutputStream fos = new FileOutputStream(f);
					try {
						streamPump.pump(zipInRus, fos);
					} finally {
						fos.close();
					}
					// The extracted file takes the entry's modification time.
					f.setLastModified(ze.getTime().getTime());
				} finally {
					zipInRus.closeEntry();
				}
			}
		} finally {
			zipInRus.close();
		}
		return true;
	}
}
