/*
 * Reads an incoming zipped exchange packet from a correspondent and turns it into one main
 * document plus linked documents; it also writes outgoing documents by handing them to a per-type
 * format class. readDoc first diverts archives whose names match UPGRADE_PATTERN and unpacks them
 * into the upgrade directory. It then parses packageDescription.xml into a PFRPacketIn, rejects
 * repeated packet names and reads the description lists. Next, createDocuments decrypts and unzips
 * the entries, builds Doc objects with attachments and signatures, and sets mainDoc. linkDocs then
 * fills fields and links the other documents to mainDoc, and a format class chosen through
 * PFRDocumentProperty adds answers, state and links. On failure the created documents are deleted,
 * the packet is moved to ErrorPackets and usually an error document is queued in ToSend; the
 * instance fields carry state between these steps.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.legacy.fomat190r.IPFRDocument;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.courier.format.legacy.xml.jaxb.MailAttachListType;
import com.priretec.courier.format.legacy.xml.jaxb.MailDescription;
import com.priretec.courier.format.legacy.xml.pfr.PFRAnswerErrorSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRDescriptionReader;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionReader;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.SingleDocFileFormat;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.udc.UDCUtil;
import com.priretec.crypto.jca.ext.SignatureBlock;
import com.priretec.crypto.jca.ext.SignatureBlockItem;
import com.priretec.ui.UITools;
import com.priretec.util.CFile;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;
import com.priretec.util.StreamPump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXParseException;

import ru.priretec.core.Files;
import ru.priretec.core.Zip;
import ru.priretec.core.xml.Jaxb;
import ru.priretec.core.xml.Sax;
import ru.priretec.courier.zip.ZipEntryRus;
import ru.priretec.courier.zip.ZipInRus;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParserXML;
import ru.priretec.pfr.packet.PackageDescription;

public class PFRFileFormat190R extends SingleDocFileFormat
{
	/**
	 * Main document of the packet being read. readDoc resets it at the start, and createDocuments
	 * sets it for main-file types, PROTOCOLANSWER and signed protocols. linkDocs, the sign-error
	 * path and the upgrade step read it later. If it is null when readDoc ends, the created
	 * documents are deleted and nothing is saved.
	 */
	private Doc mainDoc = null;

	/**
	 * Raw send date and time taken from the package description by getSendDate. fillSendDateField
	 * swaps 'T' for a space, parses it as yyyy-MM-dd HH:mm:ss and rewrites it as dd.MM.yyyy
	 * HH:mm:ss. An empty string fails to parse, so the field is then left unset.
	 */
	private String sendDateCorrespondent = "";
	public static final String ATTR_TYPE_SVED = "сведения";
	private static final String SEND_DATE_FIELD = "SendDateCorrespondent";
	private static final String DOCNAME_FIELD = "DOCNAME";
	private static final String DOCTYPE_FIELD = "DOCTYPE";
	private static final String DOCFORM_FIELD = "DOCFORM";
	/**
	 * Used both as the temp file name for the generated error XML and as the FileName attach
	 * parameter of that attachment.
	 */
	private static final String ATTR_ANSWER_FILE_NAME = "error.xml";

	/**
	 * Stored by read so that readDoc's error branches can report bad packets through badDocReaded;
	 * readDoc relies on read having run first.
	 */
	private IDocReadHandler readHandler;
	/**
	 * Filled in readDoc from the file creator's sign manager before any document is built.
	 * checkSignKeyLevel uses it to attach an organisation level to each signing key.
	 */
	private List<SignKeyLevel> signKeyLevelList;
	/**
	 * Taken from the file creator's exchange agreement in readDoc. checkSignContent needs it for
	 * its SignatureBlock engine and getSignKey needs it for key lookup, so sign checks only work
	 * after readDoc has set it.
	 */
	private SignAlgorithm signAlgorithm;

	/**
	 * Fallback pattern used by getPathDatePattern for the date part of upgrade directory names.
	 */
	private static final String UPGRADE_DIR_DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Read once at class load; when true, createDocuments checks every packet document's
	 * signatures after saving. Defaults to off.
	 */
	private static final boolean checkSign = ConfigFactory.getDefaultConfig().getProperty("AutoCheckSign", false);
	/**
	 * Read once at class load. When false, any failure except a bad packet name is rethrown from
	 * readDoc instead of producing an error document.
	 */
	private static final boolean createErrDoc = ConfigFactory.getDefaultConfig().getProperty("createErrorDoc", true);
	/**
	 * When false, packets with transaction "уведомлениеОбОшибке" are refused inside the try and
	 * then only moved to ErrorPackets in the catch, without an error document.
	 */
	private static final boolean processErrorDoc = ConfigFactory.getDefaultConfig().getProperty("processErrorDoc", true);

	/**
	 * Per-signature record for the level checks. It holds the key found for one verified
	 * signature, the organisation level matched to that key, and a valid flag. The flag stays
	 * false until checkSignKeyFromKeyInfoList or checkSignKeyLevelFromKeyInfoList sets it, and
	 * isAllSigned then requires every record to be true.
	 */
	class KeyInfo
	{
    	private SignKey signKey;
    	private SignKeyLevel signLevel;
    	private boolean isValid;

    	public KeyInfo(SignKey signKey)
    	{
    		this.signKey = signKey;
    	}

		public SignKey getSignKey()
		{
			return signKey;
		}

		public void setSignKey(SignKey signKey)
		{
			this.signKey = signKey;
		}

		public SignKeyLevel getSignKeyLevel()
		{
			return signLevel;
		}

		public void setSignKeyLevel(SignKeyLevel signKeyLevel)
		{
			this.signLevel = signKeyLevel;
		}

		public boolean isValid()
		{
			return isValid;
		}

		public void setValid(boolean isValid)
		{
			this.isValid = isValid;
		}
	}

	/** паттерн для отсева обновлений системы */
	public String UPGRADE_PATTERN = "((\\w{1,10}(_|\\.)\\d{4}-\\d{2}-\\d{2})|(\\w{1,10}(_|\\.)\\d{4}-\\d{2}-\\d{2}\\.\\d{3})|(\\d{3}-\\d{3}-\\d{6})|(\\w{1,10}\\.\\d++))\\.(Z|z)(I|i)(P|p)";

	/**
	 * Keeps the handler before delegating, because readDoc reports failed packets through
	 * readHandler and would fail on a null handler.
	 */
	@Override
	public void read(DocumentSource source, IDocReadHandler readHandler) throws Exception
	{
		this.readHandler = readHandler;
		super.read(source, readHandler);
	}

    @Override
	public Doc readDoc(DocumentSource source) throws Exception
    {
    	// isUpgrade tests the name and, if it matches, already extracts the archive into the
    	// upgrade directory. The dialog then asks for a restart and null is returned, so no
    	// document is created for it.
    	if(isUpgrade(source))
    	{
    		JOptionPane.showMessageDialog(UITools.getActiveWindow(),
    				"Поступило обновление!\n" + "Необходимо перезапустить программу.", "Внимание", JOptionPane.WARNING_MESSAGE);
    		return null;
    	}

    	// Declared outside the try so the catch can delete any documents created before the
    	// failure.
    	List<Doc> jeDocuments = new ArrayList<Doc>(1);
		List<Doc> answerDocs = new ArrayList<Doc>(1);
    	mainDoc = null;
		PFRPacketIn packet = null;
		File fName = source.getFile();
		File descTmpFile = null;

		// Ends the bad-name message and is matched again with endsWith in the catch to recognise
		// that failure. Both uses must keep exactly this text.
		String ERROR_PACKET_NAME_SUFFIX = " не соответствует Транспортному протоколу Распоряжения Правления ПФР № 190р от 11.10.2007 г.";

    	// Stays null when packageDescription.xml is missing from the archive, which the catch uses
    	// to report a damaged packet.
    	byte[] packageDescriptionData = null;
    	try
    	{
    		ZipFile zip = new ZipFile(fName);
    		try
    		{
	    		// считываем файл Описание транспортного контейнера
	    		packageDescriptionData = Zip.read(zip, "packageDescription.xml");
	    		if(packageDescriptionData == null)
	    		{
	    			throw new Exception("Принятый пакет имеет неправильный формат! Отсутствует файл packageDescription.xml");
	    		}

	    		// получем алгоритм работы ЭЦП
	    		signAlgorithm = source.getFileCreator().getExchangeAgreement().getSignAlgorithm();
	    		// получаем из базы уровни ЭЦП которые присутствуют в организации корреспонденте
	    		signKeyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(source.getFileCreator());

	    		// The description is also kept as a temp file because error documents attach it
	    		// with removeSource false. It is therefore only marked deleteOnExit and not
	    		// deleted here.
	    		descTmpFile = CFile.createTempFileName("packageDescription.xml", null);
	    		Files.write(descTmpFile, packageDescriptionData);
	    		descTmpFile.deleteOnExit();

	    		// читаем файл Описание транспортного контейнера
	    		packet = readPackageDescription(packageDescriptionData);

	    		// Runs before createDocuments so each new Doc can take the modification time of
	    		// its zip entry as its create date.
	    		setCreateDate(zip, packet);
	    		// если это пакет регистрации и отправитель Провайдер
	    		// то регистрируем сертификат подписанта
	    		if(packet.getTransactionType().equalsIgnoreCase("регистрация")
	    				&& packet.getCorrespondent().getType().equalsIgnoreCase("Провайдер"))
	    		{
	    			// Registration packets from a provider have the certificate taken from
	    			// packageDescription.sign registered for the file creator. This happens before
	    			// the duplicate check, so it happens even for a packet that is later rejected
	    			// as repeated.
	    			PensUtil.registerNewCert(CommonUtils.getCertFromSign(zip.getInputStream(zip.getEntry("packageDescription.sign"))), source
	    					.getFileCreator(), "представительПФР", true);
	    		}

	    		// если пакет с таким именем уже получен и установлен признак createErrorDoc = true,
	    		// то формируем ОписаниеОшибки
	    		boolean createErrorDoc = ConfigFactory.getDefaultConfig().getProperty("createErrorDoc", true);
	    		// A receive batch already stored for this name and correspondent (linkDocs records
	    		// one for every accepted packet) marks a repeated packet. The zip is closed before
	    		// movePacket so the file can be moved. An error document is then queued, and null
	    		// returns without creating documents; the finally block closes the zip again.
	    		if(createErrorDoc && !isUniqueName(source.getOriginalFileName(), (ExternalOrg) source.getFileCreator()))
	    		{
	    			zip.close();
	    			// перемещаем файл в каталог ошибочных пакетов
	    			movePacket(fName, source);
	    			// запись в журнал о поступлении повторного пакета
	    			Msg.logMessage(new StringBuilder("Повторный пакет. Пакет с именем ").append(source.getOriginalFileName()).append(
	    					" был уже принят.").toString());
	    			// создать документ ОписаниеОшибки и положить в ToSend
	    			createDocErrorPacket(source.getFileCreator(), source.getOriginalFileName(), descTmpFile,
	    				new StringBuilder("Повторный пакет. Пакет с именем ").append(source.getOriginalFileName()).append(
	    				" был уже принят.").toString(), packet.getPacketID());
	    			return null;
	    		}

    			// установка имени пакета
	    		packet.setPacketFileName(source.getOriginalFileName());
	    		// The name is checked after the description has been read, so packet is always set
	    		// when this failure reaches the catch. The message ends with
	    		// ERROR_PACKET_NAME_SUFFIX, which the catch uses to create the "описаниеОшибки"
	    		// document.
	    		if(!source.getOriginalFileName().matches(PensUtil.ATTR_PATTERN_PACKET_FILE_NAME))
	    		{
	    			throw new Exception(new StringBuilder("Имя пакета ").append(source.getOriginalFileName()).append(
	    				ERROR_PACKET_NAME_SUFFIX).toString());
	    		}

	    		if(!processErrorDoc && packet.getTransactionType().equalsIgnoreCase("уведомлениеОбОшибке"))
	    		{
	    			// Thrown without a message on purpose. In the catch, with createErrDoc true,
	    			// the processErrorDoc test moves the packet and returns null. With
	    			// createErrDoc false, the null message makes readDoc rethrow it wrapped.
	    			throw new Exception();
	    		}

	    		// читаем файл Описание отправляемых сведений
	    		readDescription(zip, packet, (ExternalOrg) source.getFileCreator());

	    		// если это файл протокола то получаем список документов
	    		if("протокол".equalsIgnoreCase(packet.getTransactionType()))
	    		{
	    			// читаем файл Описание перечня документов из протокола
	    			PFRDescriptionReader saxEventHandler = new PFRDescriptionReader(packet.getDocuments());
	    			// The SAX reader is built over the packet's own document list, so what it
	    			// reads from the protocol file is applied to those same PFRDocumentIn objects.
	    			readAttachNames(zip, packet.getDocuments(), "протокол", saxEventHandler, packet,
	    					(ExternalOrg) source.getFileCreator());
	    		}

	    		// если это файл ПодтверждениеПолучения то получаем список документов
	    		if("подтверждениеПолучения".equalsIgnoreCase(packet.getTransactionType()))
	    		{
	    			// читаем файл Описание перечня документов из ПодтверждениеПолучения
	    			PFRDescriptionReader saxEventHandler = new PFRDescriptionReader(packet.getDocuments());
	    			readAttachNames(zip, packet.getDocuments(), "подтверждениеПолучения", saxEventHandler,
	    					packet, (ExternalOrg) source.getFileCreator());
	    		}

	    		// если это файл Письмо то получаем список документов
	    		if("письмо".equalsIgnoreCase(packet.getTransactionType()))
	    		{
	    			// читаем список вложенных файлов
	    			MailDescription mailDescReader = readAttachNames(zip, packet.getDocuments(), "описаниеПисьма", packet,
	    					(ExternalOrg) source.getFileCreator());

	    			// копируем имена файлов
	    			for(Object o : packet.getDocuments())
	    			{
	    				// For letters, each document takes the file name listed under the same id
	    				// (case-insensitive) in the mail description. The letter body itself is
	    				// then renamed to PFRFileFormatMail190R.DEFAULT_ATTACH_NAME regardless of
	    				// the list.
	    				PFRDocumentIn pfrDocument = (PFRDocumentIn) o;

	    				for(MailAttachListType.Attach document : mailDescReader.getMailAttachList().getAttach())
	    				{
	    					if(pfrDocument.getId().equalsIgnoreCase(document.getIdDoc()))
	    					{
	    						pfrDocument.setOriginalFileName(document.getFileName());
	    					}
	    				}

	    				if(pfrDocument.getType().equalsIgnoreCase("письмо"))
	    				{
	    					pfrDocument.setOriginalFileName(PFRFileFormatMail190R.DEFAULT_ATTACH_NAME);
	    				}
	    			}
	    		}

	    		// Sets mainDoc as a side effect and returns only the non-main documents; linkDocs
	    		// needs both, so it must follow this call.
	    		jeDocuments = createDocuments(zip, source.getFileCreator(), descTmpFile, packet);

	    		// перелинковка документов в пакете
	    		linkDocs(mainDoc, jeDocuments, source.getFileCreator(), packet.getPacketFileName());

	    		// The main document's system type selects the post-processing class. An unknown
	    		// type throws EPFRDocumentPropertyUnknown, which the catch handles like any other
	    		// failure, deleting the documents and moving the packet.
	    		PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(mainDoc.getType().getSystemName());

	            if(prop == null)
	            {
	            	throw new EPFRDocumentPropertyUnknown(mainDoc.getType().getName());
	            }

	            // Instantiated by name on every packet, so each class named in PFRDocumentProperty
	            // must implement IPFRFileFormat190R and have a public no-argument constructor.
	            IPFRFileFormat190R format = (IPFRFileFormat190R) Class.forName(prop.getClassName()).newInstance();

	            // создание списка возможных документов ответов
	            answerDocs = format.createAnswerDocs(mainDoc, jeDocuments, packet, prop, zip);

	            // установка признаков для документов пакета
	            format.setMainDocState(mainDoc, prop);
	            // перелинковка документов в пакете
	            format.linkDocs(mainDoc, prop);

	            // установка атрибутных параметров для основного документа
	            format.setDefaultAttachName(mainDoc);
    		}
    		finally
    		{
	    		// освобождаем крипто
	    		CommonCryptoUtil.disposeCrypto();
	    		// закрываем файл
	    		zip.close();
    		}
    	}
    	catch(Exception ex)
    	{
    		// The catch deals with every failure of the steps above. Cancellations are dropped
    		// quietly. Other failures clean up, move the packet and report through readHandler,
    		// and an error document is created where the configuration allows.
    		Msg.logStackTrace(ex);

    		// пользователь отказался от дальнейшего приема пакета
    		// прекратить прием пакета
    		if(ex.getMessage() != null && (ex.getMessage().toLowerCase().indexOf("операция была отменена пользователем") != -1
    			// Неправильный открытый ключ поставщика
    			|| ex.getMessage().toLowerCase().indexOf("неправильный открытый ключ поставщика") != -1))
    		{
    			// NOOP
    			return null;
    		}

    		// Deleted with the true flag of deleteDocument, unlike the final cleanup at the end of
    		// readDoc, which passes false.
    		deleteDocs(jeDocuments);
    		deleteDocs(answerDocs);

			StringBuffer msg;
			// With error documents disabled, only the bad-name failure goes on to the reporting
			// branches. Everything else, including a failure with a null message, is rethrown with
			// the packet name added.
			if(!createErrDoc && (ex.getMessage() == null || !ex.getMessage().endsWith(ERROR_PACKET_NAME_SUFFIX)))
			{
				throw new Exception(new StringBuilder("При приеме возникла ошибка расшифрования пакета: ").append(source.getOriginalFileName()).append(
						"\n(").append(ex.getMessage()).append(" )").toString(), ex);
			}
			else
			{
				// обработка документов "уведомлениеОбОшибке"
				if(packet != null && packet.getTransactionType() != null)
				{
					if(!processErrorDoc && packet.getTransactionType().equalsIgnoreCase("уведомлениеОбОшибке"))
					{
						// Перемещаем файл
						movePacket(fName, source);
						return null;
					}
				}

				// Integer.decode accepts decimal, hex and leading-zero octal. For example, "123"
				// decodes and counts as the old numbering. "0089" fails because a leading zero
				// means octal and 8 and 9 are not octal digits, and a normal packet name with
				// letters also fails.
				boolean isOldPacket = true;
				try
				{
					Integer.decode(source.getOriginalFileName());
				}
				catch(Exception ex_)
				{
					// имя пакета не число - значит это не старая нумерация
					isOldPacket = false;
				}

				msg = new StringBuffer("\nПоступил ошибочный пакет от корреспондента: ").append(
					source.getFileCreator().getSystemName());

				// Throw-away document typed "TMP" that only carries the report to readHandler. A
				// failure to read the default folder is ignored so the report still goes out.
				DocType type = new DocType();
				type.setSystemName("TMP");
				type.setName("Ошибка выполнения операции");
				Doc doc = new Doc(type);
				doc.setReadOnly(true);
				try
				{
					doc.setFolder(Session.getSession().getDefaultFolder());
				}
				catch(SQLException e){}

				List<Exception> error = new ArrayList<Exception>(1);
				// Old-format packets are only moved and reported; no error document is sent back
				// for them.
				if(isOldPacket)
				{
					msg.append(" в старом формате.");
					msg.append("\nИмя пакета: ").append(source.getOriginalFileName());
					msg.append("\nПакет перенесен в каталог ошибочных пакетов: ");
					msg.append("ErrorPackets");
					msg.append("\n----------------------------------------------");

					// Перемещаем файл
					movePacket(fName, source);
					error.add(new Exception(msg.toString()));
					readHandler.badDocReaded(doc, error);
				}
				// если пакет поврежден
				else if(packageDescriptionData == null)
				{
					msg = new StringBuffer("\nПоступил ошибочный пакет от корреспондента: ").append(
						source.getFileCreator().getSystemName());
					msg.append("\nИмя пакета: ").append(source.getOriginalFileName());
					msg.append("\nПакет имеет неправильный формат!");
					msg.append("\nПакет перенесен в каталог ошибочных пакетов: ErrorPackets");
					msg.append("\n----------------------------------------------");

					// Перемещаем файл
					movePacket(fName, source);
					error.add(new Exception(msg.toString()));
					readHandler.badDocReaded(doc, error);
				}
				else
				{
					// действие было отменено пользователем
					if(ex.getMessage() != null && ex.getMessage().toLowerCase().indexOf(
						"действие было отменено пользователем") != -1)
					{
						msg = new StringBuffer("\nДействие было отменено пользователем");
						msg.append("\n----------------------------------------------");

						throw new Exception(msg.toString());
					}

					// Bad packet name. createErrorDoc is read from the configuration again here,
					// and when it is true the error text is sent back. packet is always set on
					// this path because the name check follows readPackageDescription.
					if(ex.getMessage() != null && ex.getMessage().endsWith(ERROR_PACKET_NAME_SUFFIX))
					{
						msg = new StringBuffer("\nПоступил ошибочный пакет от корреспондента: ").append(
							source.getFileCreator().getSystemName());
						msg.append("\n").append(ex.getMessage());

						// формирование документа ОписаниеОшибки
						if(ConfigFactory.getDefaultConfig().getProperty("createErrorDoc", true))
						{
							msg.append("\nСформирован документ \"описаниеОшибки\"!");
							createDocErrorPacket(source.getFileCreator(), source.getOriginalFileName(), descTmpFile, ex.getMessage(), packet.getPacketID());
						}

						// Перемещаем файл
						movePacket(fName, source);

						msg.append("\nПакет перенесен в каталог ошибочных пакетов: ErrorPackets");
						msg.append("\n----------------------------------------------");
						error.add(new Exception(msg.toString()));
						readHandler.badDocReaded(doc, error);
					}
					else
					{
						// Any other failure sends the full stack trace text from getException as
						// the error. packet may still be null here (for example, when the
						// description failed to parse), in which case the packet id is null.
						createDocErrorPacket(source.getFileCreator(), source.getOriginalFileName(), descTmpFile, getException(ex), packet != null ? packet.getPacketID() : null);
						// Перемещаем файл
						movePacket(fName, source);
						msg = new StringBuffer("\nПоступил ошибочный пакет от корреспондента: ").append(
							source.getFileCreator().getSystemName());
						msg.append("\nИмя пакета: ").append(source.getOriginalFileName());
						msg.append("\nСформирован документ \"описаниеОшибки\"!");
						msg.append("\nПакет перенесен в каталог ошибочных пакетов: ErrorPackets");
						msg.append("\n----------------------------------------------");
						error.add(new Exception(msg.toString()));
						readHandler.badDocReaded(doc, error);
					}
				}
			}

			// Logged on every branch that reaches this point. mainDoc is then cleared, so the code
			// after the catch saves nothing and returns null.
			Msg.logMessage(msg.toString());
			Msg.logStackTrace(ex);

    		// сброс основного документа
    		mainDoc = null;
    	}

    	// копирование обновления программы
    	if(PensUtil.isServer &&
    			(mainDoc != null && mainDoc.getType().getSystemName().equals("TEXT")) &&
    			(mainDoc.getContent().getField("TEXTCATEGORY").getValue().equals("Обновление")))
    	{
    		// Only runs on a server when the main document is a TEXT letter whose TEXTCATEGORY is
    		// "Обновление". upgrade.xml and upgrade.zip are looked up by file name among the
    		// attachments of linked documents.
    		DocAttach upgradeXML = getAttachFile("upgrade.xml", mainDoc.getContent().getLinkList());
    		DocAttach upgradeZIP = getAttachFile("upgrade.zip", mainDoc.getContent().getLinkList());

    		StringBuffer sbf = new StringBuffer();
			sbf.append("Поступило обновление системы." +
					" Необходимо перезапустить программу!").append("\n\nОбновление содержит:\n")
				.append(getParseString(mainDoc.getField("PRICH").getValue()));
    		// invokeAndWait shows the dialog on the Swing event thread and blocks reading until
    		// the user closes it. It throws an Error if readDoc itself runs on the event thread.
    		Worker worker = new Worker(sbf.toString());

    		SwingUtilities.invokeAndWait(worker);

    		Object[] args = new Object[2];
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
			// The directory name is the date in getPathDatePattern format, a dot, and the number
			// padded to three digits; for example, number 7 gives a name ending in ".007".
			MessageFormat dirFormat = new MessageFormat("{0,date," + getPathDatePattern() + "}.{1,number,000}");

			File upgradeDir = new File(ConfigFactory.getDefaultConfig().getProperty("Upgrade.dir", "Upgrade"));

			try
			{
				// ND holds the number. A value that is not a number gives 0 instead of failing, so
				// the upgrade is still copied.
				args[1] = Integer.decode(mainDoc.getField("ND").getValue());
			}
			catch(NumberFormatException ex)
			{
				args[1] = 0;
			}

			try
			{
				// DD is expected as dd.MM.yy; if it cannot be parsed, today's date names the
				// directory.
				args[0] = sdf.parse(mainDoc.getField("DD").getValue());
			}
			catch(ParseException ex)
			{
				args[0] = new Date();
			}

			// Created under Upgrade.dir with mkdirs, so an existing directory with the same name
			// is reused and the two files are copied into it.
			File dir = new File(upgradeDir, dirFormat.format(args));

			dir.mkdirs();

			File to;
			if(upgradeXML != null)
			{
				to = new File(dir, (String)upgradeXML.getData().getParam(AttachParams.FileName));
				CFile.copyFile(CommonUtils.getAttachDataFile(upgradeXML), to);
			}

			if(upgradeZIP != null)
			{
				to = new File(dir, (String)upgradeZIP.getData().getParam(AttachParams.FileName));
				CFile.copyFile(CommonUtils.getAttachDataFile(upgradeZIP), to);
			}
    	}

    	// On failure the remaining non-main documents are deleted. Otherwise only mainDoc is saved
    	// here, because the other documents were saved by createDocuments.
    	if(mainDoc == null)
    	{
    		// если основной документ пустой то все созданные документы уничтожаем
    		for(Doc doc : jeDocuments)
			{
				DocumentFactory.getInstance().deleteDocument(doc, false);
			}
    	}
    	else
    	{
    		DocumentFactory.getInstance().saveDocument(mainDoc);
    	}

		return mainDoc;
    }

    private boolean isUpgrade(DocumentSource source) throws IOException
    {
    	// Only names matching UPGRADE_PATTERN count as upgrades. Every other archive goes on to
    	// normal packet reading, and a matching one always returns true, even if no entry is
    	// written.
    	if(!source.getOriginalFileName().matches(UPGRADE_PATTERN))
    	{
    		return false;
    	}

    	File file = source.getFile();
    	File upgradeDir = new File(ConfigFactory.getDefaultConfig().getProperty("Upgrade.dir", "Upgrade"));

    	StreamPump streamPump = new StreamPump();
		ZipInRus zipInRus = new ZipInRus(file);

		try
		{
			ZipEntryRus ze;
			while((ze = (ZipEntryRus)zipInRus.getNextEntry()) != null)
			{
				String fileName = ze.getName();
				File f = new File(upgradeDir, fileName);

				// записи, выходящие за пределы каталога обновлений, пропускаем
				if(!f.getCanonicalPath().startsWith(upgradeDir.getCanonicalPath() + File.separator)) continue;

				File dir = new File(f.getParent());
				dir.mkdirs();

				// Zip directory entries end with "/", so they only create directories.
				if(fileName.endsWith("/"))
				{
					f.mkdirs();
				}
				else
				{
					// существующий файл не переписываем
					if(f.exists()) continue;

					try
					{
						FileOutputStream fos = new FileOutputStream(f);
						try
						{
							// The pump copies only the current entry, because the zip stream
							// reports end of data at the entry boundary.
							streamPump.pump(zipInRus, fos);
						}
						finally
						{
							fos.close();
						}
						// сохранение времени файла
						f.setLastModified(ze.getTime().getTime());
					}
					finally
					{
						// Closed in finally so the next getNextEntry starts at the next entry even
						// when the write fails.
						zipInRus.closeEntry();
					}
				}
			}
		}
		finally
		{
    		zipInRus.close();
		}

    	return true;
    }

    private static void setCreateDate(ZipFile zip, PFRPacketIn packet)
    {
        // Signature documents are skipped, as are documents whose file name has no entry in the
        // archive. The time copied is ZipEntry.getTime in milliseconds, which is -1 when the entry
        // stores none.
        List<IPFRDocument> documents = packet.getDocuments();
        for(IPFRDocument pfrDocument : documents)
        {
			PFRDocumentIn pfrDocumentIn = (PFRDocumentIn) pfrDocument;
			if(pfrDocumentIn.isSign()) continue;

			// получаем файлы документов
    		ZipEntry zipEntryDocument = zip.getEntry(pfrDocumentIn.getFileName());
			if(zipEntryDocument!=null){
				long time = zipEntryDocument.getTime();
				pfrDocumentIn.setCreateDate(time);
			}
        }
    }

    private static void deleteDocs(List<Doc> documents) throws Exception
	{
    	// A null list is ignored. An SQLException ends the loop and is swallowed, so documents
    	// after the failing one stay in the database.
    	if(documents == null) return;

    	try
    	{
			for(Doc doc : documents)
			{
				DocumentFactory.getInstance().deleteDocument(doc, true);
			}
    	}
    	catch(SQLException e){}
	}

    private static void movePacket(File fName, DocumentSource source) throws Exception
    {
		// Перемещаем файл
		String sysNameFrom = source.getFileCreator().getSystemName();
		// For example, sender system name A, own org B and packet p give ErrorPackets/A/B/p as the
		// new location. The copy at RouteDir/A/B/p is deleted as well, with Route as the default
		// RouteDir.
		String sysNameTo = Session.getSession().getCurrentOrg().getSystemName();
		File patternDir = new File(sysNameFrom, sysNameTo);
		File toDir = new File("ErrorPackets", patternDir.getPath());
		if(!toDir.exists())
		{
			toDir.mkdirs();
		}
		File toFile = new File(toDir, source.getOriginalFileName());
		CFile.moveFile(fName, toFile);

		File deleteFile = new File(ConfigFactory.getDefaultConfig().getProperty("RouteDir", "Route"),
			new StringBuilder(patternDir.getPath()).append("/").append(source.getOriginalFileName()).toString());
		deleteFile.delete();
    }

    protected void readAttachNames(ZipFile zip, List<IPFRDocument> documents, String type,
    						ContentHandler saxEventHandler, PFRPacketIn packet, ExternalOrg correspondent) throws Exception
    {
		// Only the first document of the given type (case-insensitive) is read; if there is none,
		// the handler is never called.
		PFRDocumentIn inDoc = null;
		for(IPFRDocument pfrDocument : documents)
		{
			if(pfrDocument.getType().equalsIgnoreCase(type))
			{
				inDoc = (PFRDocumentIn) pfrDocument;
				break;
			}
		}

		// если документа нет то возвращаемся
		if(inDoc == null)
		{
			return;
		}

		// The bytes are decrypted and unzipped as needed before the SAX pass. A parse error is
		// rethrown with its line and system id so the packet report shows where the file is
		// broken.
		byte[] buffByte = getDecryptAndUnZipContentByFile(zip, inDoc, packet, correspondent);
		ByteArrayInputStream inputStream = new ByteArrayInputStream(buffByte);
		try
		{
			try
			{
				// читаем Описание перечня документов
				Sax.read(inputStream, saxEventHandler);
			}
	        catch (SAXParseException ex)
	        {
	        	throw new Exception(new StringBuffer("** Parsing error")
	        		.append(", line ")
	                .append(ex.getLineNumber())
	                .append(", uri ")
	                .append(ex.getSystemId())
	                .append("   ")
	                .append(ex.getMessage()).toString(), ex);
	        }
		}
		finally
		{
			inputStream.close();
		}
    }
    
    /** чтение описания документа для писем */
    @SuppressWarnings("unchecked")
    protected MailDescription readAttachNames(ZipFile zip, List<IPFRDocument> documents, String type, PFRPacketIn packet,
    						ExternalOrg correspondent) throws Exception
    {
		// Same lookup as the SAX overload, but the first matching file is unmarshalled with JAXB
		// into MailDescription. null is returned when the packet has no such document.
		PFRDocumentIn inDoc = null;
		for(IPFRDocument pfrDocument : documents)
		{
			if(pfrDocument.getType().equalsIgnoreCase(type))
			{
				inDoc = (PFRDocumentIn) pfrDocument;
				break;
			}
		}

		// если документа нет то возвращаемся
		if(inDoc == null)
		{
			return null;
		}

		byte[] buffByte = getDecryptAndUnZipContentByFile(zip, inDoc, packet, correspondent);
		ByteArrayInputStream is = new ByteArrayInputStream(buffByte);
		try
		{
			return (MailDescription)Jaxb.read(MailDescription.class, is);
		}
		finally
		{
			is.close();
		}
    }
    
    @SuppressWarnings("deprecation")
	protected byte[] getDecryptAndUnZipContentByFile(ZipFile zip, PFRDocumentIn pfrDocumentIn,
    											PFRPacketIn packet, ExternalOrg correspondent) throws Exception
    {
    	byte[] retValue;

    	// нет файла документа
		if(pfrDocumentIn.getFileName() == null)
		{
			return null;
		}

		byte[] content = Zip.read(zip, pfrDocumentIn.getFileName());
		if(content == null)
		{
			// A file named in the description but missing from the archive stops the whole packet.
			throw new Exception(
					new StringBuilder("В описании пакета указан файл документа которого нет в самом пакете! Имя файла ").append(pfrDocumentIn.getFileName()).toString());
		}

		if(pfrDocumentIn.isCrypted())
		{
			// Crypto is set up for the current org and the correspondent in mode 2, the same setup
			// readDoc releases in its finally through disposeCrypto.
			CommonCryptoUtil.initCrypto(Session.getSession().getCurrentOrg(), correspondent, 2);

			retValue = CommonCryptoUtil.transformContent(content);

			if(ConfigFactory.getDefaultConfig().getProperty("Debug.SaveDecryptFile", false))
			{
				// With Debug.SaveDecryptFile on, the decrypted bytes are also exported under
				// INPackets\DecryptFiles\ plus the packet file name, under the document's original
				// name.
				copyFile(retValue, pfrDocumentIn.getOriginalFileName(), new StringBuilder("INPackets\\DecryptFiles\\").append(packet.getPacketFileName()).toString());
			}
		}
		else
		{
			retValue = content;
		}

		// Runs after decryption, so a document flagged both crypted and zipped is decrypted first
		// and the result is unzipped.
		if(pfrDocumentIn.isZipped())
		{
			retValue = unZipContent(retValue);
		}

		return retValue;
	}

    protected byte[] unZipContent(byte[] value) throws IOException
	{
		ByteArrayInputStream is = new ByteArrayInputStream(value);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ZipInRus zipRus = new ZipInRus(is);

		try
		{
			// Only the first entry of the inner archive is returned. An archive with no entries
			// gives null rather than empty bytes.
			if(zipRus.getNextEntry() == null)
			{
				return null;
			}
			else
			{
			    StreamPump.pumpStreams(zipRus, os);
				zipRus.closeEntry();
			    return os.toByteArray();
			}
		}
		finally
		{
			is.close();
			zipRus.close();
			os.close();
		}
	}

	private static void copyFile(byte[] content, String fileName, String copyPatchPath)
	{
		// The target directory is created on demand. The bytes go through a temp file because
		// PensUtil.exportFile works on files, and the temp file is removed in finally.
		// IOExceptions are only logged, so debug copies never stop a packet.
		File copyPatch = new File(copyPatchPath);
		if(!copyPatch.exists())
		{
			copyPatch.mkdirs();
		}
		try
		{
			File file = CFile.createTempFileName("temp", "");
			Files.write(file, content);
			try
			{
				PensUtil.exportFile(file, copyPatch, fileName);
			}
			finally
			{
				file.delete();
			}
		}
		catch(IOException e)
		{
			Msg.logStackTrace(e);
		}
	}

	protected static void setDocType(Doc doc, String docType)
    {
    	// A null type leaves DocPackage as it was.
    	if(docType != null)
    	{
    		doc.getContent().getField("DocPackage").setValue(docType);
    	}
    }

    protected void fillSendDateField(Doc doc)
    {
        // Documents whose type has no SendDateCorrespondent field are left alone. If the date
        // cannot be parsed, a log line is written and the field stays empty.
        if(doc.getContent().getField(SEND_DATE_FIELD) != null)
        {
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	Date date;
			try
			{
				date = sdf.parse(sendDateCorrespondent.replace('T', ' '));
			}
			catch(ParseException e)
			{
				Msg.logMessage(new StringBuilder("\nНе удалось получить дату из строки ").append(sendDateCorrespondent).append(
					". Поле дата отправки от корреспондента не будет заполнена.").toString());
				return;
			}
			sdf.applyPattern("dd.MM.yyyy HH:mm:ss");
            doc.getContent().getField(SEND_DATE_FIELD).setValue(sdf.format(date) );
        }
    }

    @SuppressWarnings("unchecked")
	protected static void fillFields(Doc doc) throws Exception
    {
    	// заполнение признаков сведений из самого файла
        DocAttach da = (DocAttach)doc.getContent().getAttachList().get(0);

        PensFileParserXML pfp = new PensFileParserXML();
        pfp.setFile(CommonUtils.getAttachDataFile(da));

        try
        {
        	pfp.parse();
        }
        catch(IndexOutOfBoundsException ex)
        {
        	throw new Exception(new StringBuilder("В файле ").append(CommonUtils.getAttachDataFile(da).getName()).append(
        						" нарушена структура записей !").toString());
        }

        // Установка признака собрания сведений
        // в зависимости от типа файла (ПАЧОПИС - пачкаОпись, остальные - пачкаСВВ)
        if(doc.getContent().getField(DOCNAME_FIELD) != null)
        {
            // PACHOPIS becomes "пачкаОпись" and every other type that reaches here becomes
            // "пачкаСВВ".
            if(doc.getType().getSystemName().equals("PACHOPIS"))
            {
                doc.getContent().getField(DOCNAME_FIELD).setValue("пачкаОпись");
            }
            else
            {
                doc.getContent().getField(DOCNAME_FIELD).setValue("пачкаСВВ");
            }
        }

        // Установка признака типа сведений
        if(doc.getContent().getField(DOCTYPE_FIELD) != null)
        {
            doc.getContent().getField(DOCTYPE_FIELD).setValue(pfp.getTypeSved());
        }

        // Установка признака формы сведений
        if(doc.getContent().getField(DOCFORM_FIELD) != null)
        {
        	// PACHOPIS always gets "АДВ-6-2" and PACHSVV takes the form read from the file. Any
        	// other type is mapped by fillDocForm from the type of data.
        	if(doc.getType().getSystemName().equals("PACHOPIS"))
        	{
           	 	doc.getContent().getField(DOCFORM_FIELD).setValue("АДВ-6-2");
        	}
        	else if(doc.getType().getSystemName().equals("PACHSVV"))
        	{
        		doc.getContent().getField(DOCFORM_FIELD).setValue(pfp.getTypeForm());
        	}
        	else
        	{
        		fillDocForm(doc, pfp);
        	}
         }
    }

    protected static void unZipPacket(PFRPacketIn packet) throws IOException
    {
        List<IPFRDocument> documents = packet.getDocuments();
        for(IPFRDocument doc : documents)
        {
            // Only documents that are flagged zipped and already have content in memory are
            // unpacked.
            if(doc.isZipped() && ((PFRDocumentIn) doc).getContent() != null)
            {
                unZipContent((PFRDocumentIn) doc);
            }
        }
    }

    protected static void unZipContent(PFRDocumentIn pfrDocument) throws IOException
    {
    	ByteArrayInputStream is = new ByteArrayInputStream(pfrDocument.getContent());
    	ByteArrayOutputStream os = new ByteArrayOutputStream();
		ZipInRus zipRus = new ZipInRus(is);

		try
		{
	    	// The content is replaced by the first inner entry and the zipped flag is cleared. An
	    	// archive with no entries leaves both unchanged, so the document stays marked as
	    	// zipped.
	    	if(zipRus.getNextEntry() != null)
    		{
			    StreamPump.pumpStreams(zipRus, os);
				zipRus.closeEntry();
			    pfrDocument.setContent(os.toByteArray());
			    pfrDocument.setZipped(false);
    		}
		}
		finally
		{
			is.close();
			zipRus.close();
			os.close();
		}
    }

    protected void readDescription(ZipFile zip, PFRPacketIn packet, ExternalOrg correspondent) throws Exception
    {
		PFRDocumentIn inDoc = null;
		List<IPFRDocument> documents = packet.getDocuments();
		for(IPFRDocument pfrDocument : documents)
		{
			// Reads the first "описаниеСведений" document and applies it through
			// PFRDescriptionReader to the packet's document list. A missing document or a missing
			// file name ends the call without changes.
			if(pfrDocument.getType().equalsIgnoreCase("описаниеСведений"))
			{
				inDoc = (PFRDocumentIn) pfrDocument;
				break;
			}
		}

		// если документа нет то возвращаемся
		if(inDoc == null)
		{
			return;
		}

		byte[] buffByte = getDecryptAndUnZipContentByFile(zip, inDoc, packet, correspondent);

		// если файл не прочитан то ничего делать тоже не надо
		if(buffByte == null)
		{
			return;
		}

		ByteArrayInputStream inputStream = new ByteArrayInputStream(buffByte);
        PFRDescriptionReader saxEventHandler = new PFRDescriptionReader(documents);
		try
		{
	        try
	        {
	        	// читаем описание файла
	        	Sax.read(inputStream, saxEventHandler);
	        }
            catch(SAXParseException ex)
            {
                throw new Exception(new StringBuffer("** Parsing error").append(", line ").append(ex.getLineNumber()).append(", uri ").append(
                	ex.getSystemId()).append("   ").append(ex.getMessage()).toString(),
                	ex);
            }
		}
		finally
		{
			inputStream.close();
		}
    }

    private void getSendDate(PFRPackageDescriptionReader saxEventHandler)
    {
    	// Keeps sendDateCorrespondent unchanged when no reader is given.
    	if(saxEventHandler == null) return;

    	sendDateCorrespondent = saxEventHandler.getDateTime();
    }

    protected static List<IPFRDocument> getSortedDocuments(PFRPacketIn packet) throws SQLException
    {
        List<IPFRDocument> documents = packet.getDocuments();
        List<IPFRDocument> parentDocuments = new ArrayList<IPFRDocument>(1);
        PFRDocumentIn pfrMainDocument = null;
        List<IPFRDocument> sortedDocuments = new ArrayList<IPFRDocument>(1);

        for(IPFRDocument pfrDocument : documents)
        {
            // The document whose property is marked main file, and which is not itself a
            // signature, is moved to the front. If several qualify, only the last one is kept and
            // the earlier ones are left out of the result. For example, [sign, main, X] becomes
            // [main, sign, X].
            PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty.getInstanceByPfrDocType(packet.getTypeExchange(), pfrDocument.getType());
            if((pfrDocumentProperty != null) && (pfrDocumentProperty.isMainFile()) && !((PFRDocumentIn) pfrDocument).isSign())
            {
                pfrMainDocument = (PFRDocumentIn) pfrDocument;
            }
            else
            {
                parentDocuments.add(pfrDocument);
            }
        }

        if(pfrMainDocument != null) sortedDocuments.add(pfrMainDocument);
        sortedDocuments.addAll(parentDocuments);

        return sortedDocuments;
    }

    protected List<Doc> createDocuments(ZipFile zip, Org fileCreator, File descTmpFile,
    											PFRPacketIn packet) throws Exception
    {
        List<Doc> jeDocuments = new ArrayList<Doc>(1);
        try
        {
        	ExchangeAgreement agreement = fileCreator.getExchangeAgreement();
        	// The main document comes first, so mainDoc is already set when later entries are
        	// tested against ERRORDOC and when non-main documents are collected.
        	List<IPFRDocument> documents = getSortedDocuments(packet);

        	for(IPFRDocument pfrDocument : documents)
        	{
        		if(pfrDocument.getType().equalsIgnoreCase("описаниеЗапроса"))
        		{
        			continue;
        		}

        		String type = pfrDocument.getType();
        		// For these two batch types the file is decrypted, written to a temp file under
        		// its original name and parsed. The type of data found in it becomes the subtype,
        		// which is later written to the DOCTYPE field and used to choose the ZPF
        		// attachment type.
        		if(pfrDocument.getType().equalsIgnoreCase("пачкаЗПФ")
        				|| pfrDocument.getType().equalsIgnoreCase("пачкаЗВУК"))
        		{
        			// считываем файл и определяем по нему тип сведений
        			String fileName = pfrDocument.getOriginalFileName();

        			byte[] content = getDecryptAndUnZipContentByFile(zip, (PFRDocumentIn) pfrDocument, packet, (ExternalOrg) fileCreator);
        			if(content != null)
        			{
            			File file = CFile.createTempFileName("pfr_", fileName);
    	    			Files.write(file, content);

    	    			IPensFileParser pfp = new PensFileParserXML();
    	    			pfp.setFile(file);
        				try
    	    			{
    	    				pfp.parse();
    	    			}
    	            	catch(IndexOutOfBoundsException ex)
    	            	{
    	            		throw new Exception(
								new StringBuilder("В файле ").append(file.getName()).append(
    	            							" нарушена структура записей !").toString());
    	            	}
    	            	finally
    	            	{
    	            		file.delete();
    	            	}

    	            	pfrDocument.setSubType(pfp.getTypeSved());
        			}
        		}

        		String subType = pfrDocument.getSubType();
        		((PFRDocumentIn) pfrDocument).getContent();

				// "описаниеСведений" is kept only for the transactions "сведения" and "протокол".
				// The letter description and "транспортнаяИнформация" are kept only for "письмо".
				// For example, a "протокол" packet carrying "описаниеПисьма" skips that document.
				String transactionType = packet.getTransactionType();
				// описание сведений добавляем только для сведений и протокола
            	if((type.equalsIgnoreCase("описаниеСведений")
            			&& !("сведения".equalsIgnoreCase(
            			transactionType) || "протокол".equalsIgnoreCase(transactionType)))
            		// описание письма и транспортную информацию добавляем только для письма
            		|| (!"письмо".equalsIgnoreCase(transactionType)
            			&& (type.equalsIgnoreCase("описаниеПисьма")
            			|| type.equalsIgnoreCase("транспортнаяИнформация"))))
            	{
            		continue;
            	}
            	
    	    	// Renamed before the property lookup so an explanatory note resolves to the same
    	    	// property as an attachment to the data.
    	    	if(pfrDocument.getType().equals("пояснительнаяЗаписка"))
    	    	{
    	    		// пояснительная записка обрабатывается как приложение к сведениям
    	    		pfrDocument.setType("сведенияПриложение");
    	    	}

        		PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty.getInstanceByPfrDocType(
        			packet.getTypeExchange(), pfrDocument.getType());

        		// A type with no property stops the packet. The one exception is
        		// "описаниеОшибочногоПакета" when the main document is ERRORDOC: it is decrypted
        		// and added to that main document as packageErrorDescription.xml instead.
        		if(pfrDocumentProperty == null)
        		{
        			// если основной документ - документ ошибки, то описание ошибочного пакета добавляем к нему вложением
        			if(mainDoc != null && mainDoc.getType().getSystemName().equalsIgnoreCase("ERRORDOC")
        				&& pfrDocument.getType().equalsIgnoreCase("описаниеОшибочногоПакета"))
        			{
        				File attachFile = CFile.createTempFileName("pfr_", "packageDescription.xml");
        				byte[] content1 = getDecryptAndUnZipContentByFile(zip, (PFRDocumentIn) pfrDocument, packet, (ExternalOrg) fileCreator);
        				Files.write(attachFile, content1);
        				DocAttach da = createDocAttach(attachFile, "packageErrorDescription.xml",
        					"PFRNotSignописаниеОшибочногоПакета",
        					pfrDocument.getId(), packet.getPacketID());

        				DocAttachContent attaches = mainDoc.getContent().getAttaches();
        				attaches.addAttach(da);

						continue;
        			}

        			throw new Exception(new StringBuilder("Принят документ неизвестного типа!!! <").append(pfrDocument.getType()).append(
        				">").toString());
        		}
        		// A signature-only document creates no new document. Its signatures go to the
        		// documents already stored under the same id: a new block with save and check when
        		// the document has none, otherwise they are appended to the existing block, which
        		// is saved and checked again. A signed PROTOCOL or a "протоколКвитанция"
        		// transaction makes a new PROTOCOLANSWER the main document.
        		if(((PFRDocumentIn) pfrDocument).isSign())
        		{
        		    DocIterator pfrIt = PensUtil.getDocsByPFRDocId(pfrDocument.getId());
        		    while(pfrIt.hasNext())
        		    {
        		        Doc signedDoc = pfrIt.next();

        				SignBlock signBlock = Session.getCoreManager().getSignManager().getSignBlock(signedDoc);

        				if(signedDoc.getType().getSystemName().equalsIgnoreCase("PROTOCOL"))
        				{
        					mainDoc = getNewDoc("PROTOCOLANSWER", fileCreator);
        				}

        		    	// если у документа нет подписей то создаем новый блок подписей
        		        if(signBlock == null)
        		        {
				            setSigns2Doc(zip, agreement, pfrDocument.getSigns(), signedDoc, true);
        		        }
        				else
        				{
        			    	// если у документа уже есть подписи то добавляем новые к блоку
        		            createSignBlockData(zip, signBlock, pfrDocument.getSigns());
        					signBlock.setDocDBID(signedDoc.getDBID());
        					Session.getCoreManager().save(signBlock);

        			        PensUtil.checkDocSign(signedDoc);
        				}
        		    }

					// если это протокол и транзакция "протоколКвитанция"
            		if(pfrDocument.getType().equalsIgnoreCase("протокол")
            				&& packet.getTransactionType().equalsIgnoreCase("протоколКвитанция"))
            		{
    					mainDoc = getNewDoc("PROTOCOLANSWER", fileCreator);
            		}

        		    continue;
        		}

        		// The create date comes from the zip entry time, except for types whose archive
        		// date attribute is "getCreateDate".
        		Doc doc = getNewDoc(pfrDocumentProperty.getJEDocType(), fileCreator);

            	if(!doc.getType().getArchInfo().getDateAttrib().equalsIgnoreCase("getCreateDate"))
            	{
            		doc.setCreateDate(((PFRDocumentIn) pfrDocument).getCreateDate());
            	}

        		// установка дополнительных характеристик документу
        		if(!pfrDocumentProperty.isMainFile())
        		{
                    doc.setFolder(Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(
                    	Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Income")));
        		}

				// если это ответ на протокол то присоединение вложений не выполняем
        		if(!doc.getType().getSystemName().equalsIgnoreCase("PROTOCOLANSWER"))
        		{
					// добавляем документу все вложенные файлы
					addDocAttach(zip, doc, (PFRDocumentIn) pfrDocument, pfrDocumentProperty, packet, (ExternalOrg) fileCreator);
        		}

        		// список подписей
        		List<PFRSign> signsList = pfrDocument.getSigns();

        		// если подписи есть то создаем в самом документе
        		if(!signsList.isEmpty())
        		{
        			setSigns2Doc(zip, agreement, signsList, doc);
        		}

        		// если пачки то тут устанавливаем в них уточненный тип вида сведений
        		if(doc.getType().getSystemName().equalsIgnoreCase("PACHZPF") || doc.getType().getSystemName().equalsIgnoreCase("PACHZVUK"))
        		{
        			doc.getContent().getField("DOCTYPE").setValue(subType);
        		}

        		// если документ не основной и не ответ на протокол то добавляем его в список линкуемых документов
				if((!pfrDocumentProperty.isMainFile()) && !doc.getType().getSystemName().equalsIgnoreCase("PROTOCOLANSWER"))
        		{
					jeDocuments.add(doc);
        		}
        		else
        		{
            		mainDoc = doc;
        		}
        	}

			// если это не документ ошибки
			if(!mainDoc.getType().getSystemName().equalsIgnoreCase("ERRORDOC"))
			{
				// добавление к основному документу пакета файла описания транспортного контейнера
				addPacketDescriptionToMainDoc(packet);
			}

        	// The non-main documents are saved and filed before the asynchronous signature check
        	// is queued, since the check works on stored documents.
        	saveDocs(jeDocuments);

			// установка задачи на асинхронную проверку подписи у всех документов
			PensUtil.executeDocSignCheckTask(jeDocuments);

			// устанавливаем документу статус "получен"
            mainDoc.setState(Session.getCoreManager().getStateManager().getDocStateByID(12));

            PensUtil.move2Folder(mainDoc, "Income");
            // With AutoCheckSign on, every packet document is checked, including those skipped
            // when documents were built. Failures are collected and turned into an error document,
            // and the packet goes to the archive.
            if(checkSign)
            {
				for(Object o : packet.getDocuments())
				{
					PFRDocumentIn pfrDocumentIn = (PFRDocumentIn) o;
					checkSignsPFRDoc(zip, packet.getTypeExchange(), pfrDocumentIn, packet, (ExternalOrg) fileCreator);
				}

				createErrorDocBySignAndMove2Arhive(fileCreator, descTmpFile, packet, jeDocuments);
			}
            return jeDocuments;
        }
        catch(Exception ex)
        {
            // Only the non-main documents are deleted before rethrowing; mainDoc is cleared later
            // by readDoc's catch.
            deleteDocs(jeDocuments);
            throw ex;
        }
    }

    protected static void saveDocs(List<Doc> jeDocuments) throws Exception
    {
        for(Doc doc : jeDocuments)
        {
			// Each document is stored with its read flag cleared and then filed in Income.
			doc.setDocReaded(false);
            DocumentFactory.getInstance().saveDocument(doc);
            // раскладывание по Income
            PensUtil.move2Folder(doc, "Income");
        }
    }

    protected void createErrorDocBySignAndMove2Arhive(Org fileCreator, File descTmpFile, PFRPacketIn packet, List<Doc> jeDocuments) throws Exception{
    	// Gathers one block of text per document that checkSignsPFRDoc flagged. When nothing was
    	// flagged, nothing changes.
    	StringBuffer sbError = new StringBuffer();
	    for(Object o : packet.getDocuments())
	    {
	        PFRDocumentIn pfrDocument = (PFRDocumentIn) o;
	        if(pfrDocument.isErrorDoc())
	        {
	        	sbError.append("\nДокумент: ").append(pfrDocument.getType());
	        	sbError.append("\nимя файла в пакете: ").append(pfrDocument.getFileName());
	        	sbError.append("\nисходное имя файл: ").append(pfrDocument.getOriginalFileName());
	            sbError.append("\nОшибка:").append(pfrDocument.getError()).append("\n");
	        }
	    }

	    if(sbError.length() <= 0) return;

        // The error document is built without moving it; it goes to ToSend only after links and
        // states are set below.
        Doc errorDoc = createDocErrorPFRDoc(
        	fileCreator, packet.getPacketFileName(), descTmpFile, sbError.toString(), packet.getPacketID());

		// linkDocs also files the packet documents in the receive batch again and links them to
		// the error document. mainDoc is linked separately below.
		linkDocs(errorDoc, jeDocuments, fileCreator, packet.getPacketFileName());
		DocumentFactory.getInstance().saveDocument(errorDoc);

        //привязываем описание ошибки к основному документу
        CommonUtils.createLink(mainDoc, errorDoc);

		// установка состояния ошибки проверки подписей
		DocState docState = Session.getCoreManager().getStateManager().getDocStateByID(4);
		String docStateReason = "Ошибка при проверке подписей! Смотрите документ ОписаниеОшибки";
		mainDoc.setState(docState, docStateReason);
		for(Doc doc : jeDocuments)
		{
	        doc.setState(docState, docStateReason);
			CommonUtils.move2Archive(doc, Session.getSession().getCurrentOrg());
		}

	    // перемещаем в папку Архив
	    FolderType archiveFolderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive");
	    Folder folder = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(archiveFolderType);
	    mainDoc.setFolder(folder);
	    // устанавливаем дату архива
	    Date archDate = new Date();
	    mainDoc.setArchDate(archDate);
	    // обновляем информацию об архивном периоде
	    CommonUtils.updateArchPeriod(archDate);

	    // связываем основной документ с документом errorDoc
	    PensUtil.linkDocs(mainDoc, errorDoc, false);
		PensUtil.move2Folder(errorDoc, "ToSend");

	}

    protected void checkSignsPFRDoc(ZipFile zip, String typeExchange, PFRDocumentIn pfrDoc, PFRPacketIn packet, ExternalOrg correspondent) throws Exception
    {
    	// Returns without a verdict when the document has no readable file or its type has no
    	// property, so such documents are never flagged.
    	if(pfrDoc == null)
    	{
    		return;
    	}
    	byte[] content = getDecryptAndUnZipContentByFile(zip, pfrDoc, packet, correspondent);
		// если файл не прочитан то ничего делать тоже не надо
		if(content == null)
		{
			return;
		}

		PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty.getInstanceByPfrDocType(typeExchange, pfrDoc.getType());
		if(pfrDocumentProperty == null)
		{
			return;
		}
		DocType docType = PfrDocType.fromSystemName(pfrDocumentProperty.getJEDocType());
		List<SignVariant> docTypeSignVariant = Session.getCoreManager().getSignManager().getSignVariantsByDocType(docType);

		//проверка каждой подписи по отдельности
		for(PFRSign pfrSign : pfrDoc.getSigns())
		{
			// Each signature file is checked on its own against the whole decrypted content.
			// Failures set the error flag and append to any earlier error text, and the result is
			// logged even when empty.
			byte[] signContent = Zip.read(zip, pfrSign.getFileName());
			StringBuffer sbError = new StringBuffer();
			if(!checkSignContent(docTypeSignVariant, content, signContent, sbError))
			{
				pfrDoc.setErrorDoc(true);
				if(pfrDoc.getError() != null)
				{
					pfrDoc.setError(new StringBuilder(pfrDoc.getError()).append(sbError.toString()).toString());
				}
				else
				{
					pfrDoc.setError(sbError.toString());
				}

			}
			Msg.logMessage(new StringBuilder("\n").append(sbError.toString()).toString());
		}
		// A document with no signatures is flagged only when its type defines sign variants. An
		// earlier error text is kept instead of being replaced by "Недостаточно подписей".
		if(pfrDoc.getSigns().isEmpty() && docTypeSignVariant.size() > 0) {
			pfrDoc.setErrorDoc(true);
			pfrDoc.setError(pfrDoc.getError() != null ? pfrDoc.getError() : "\nНедостаточно подписей под документом!");
		}
    }

	@SuppressWarnings("deprecation")
	protected boolean checkSignContent(List<SignVariant> docTypeSignVariant, byte[] content, byte[] signContent, StringBuffer sbError)
			throws SQLException, NoSuchProviderException, NoSuchAlgorithmException, KeyException, IOException
	{
		boolean retValue = true;
		try
		{
			// The signature file is converted by getLegacySignContent, and the block engine
			// verifies it over the content. verify returns one item per signature in the block,
			// each judged below.
			byte[] legacySignContent = null;
			// прочитываем подпись из файла
        	legacySignContent = CommonCryptoUtil.getLegacySignContent(signContent);
        	SignatureBlockItem[] signs;
			SignatureBlock engine = signAlgorithm.getSignatureBlock();
			engine.initVerify();
			engine.update(content);
			signs = engine.verify(legacySignContent);

			List<KeyInfo> signKeyInfoList = new ArrayList<KeyInfo>(1);
			boolean valid;
			for(SignatureBlockItem sign : signs)
			{
				StringBuffer signInfo = new StringBuffer();
				StringBuffer info = new StringBuffer();
				valid = true;

				// проверка целостности подписей и сертификатов
				if(!sign.isSignValid() || !sign.isKeyValid())
				{
					// в список ошибок добавляется результат проверки сертификата
					info.append(sign.getCheckResult().replaceAll("\n","").replaceAll("\\.",""));
					valid = false;
				}

				SignKey signKey;
				try
				{
					// An SQLException during lookup is treated like a missing key. Signatures
					// without a key get no KeyInfo, so the level checks never see them.
					signKey = getSignKey(sign.getPublicKeyAlias(), signAlgorithm);
				}
				catch(SQLException ex)
				{
					signKey = null;
				}
				if(signKey == null)
				{
					info.append("\nСертификат для подписи (").append(sign.getPublicKeyAlias()).append(
						") не найден");
					valid = false;
				}
				else
				{
					// проверка срока действия подписи
					try
					{
						// The key must be valid at the current time, not at the signing time.
						// Angle brackets in the message are replaced because the text later goes
						// into XML error files.
						signKey.getInfo().validate(new Date());
					}
					catch(Exception ex)
					{
                        // заменяем угловые скобки в сообщении на круглые
						String error = ex.toString().replaceAll("<", "(").replaceAll(">", ")");
						info.append("\n").append(error);
						valid = false;
					}

					signInfo.append("сертификат: ").append(signKey.getName()).append(", ").append(
						signKey.getPublicKeyRef());
					CryptoKeyInfo cryptoKeyInfo = signKey.getInfo();
					signKeyInfoList.add(new KeyInfo(signKey));

					if(cryptoKeyInfo != null)
					{
						try
						{
							// The certificate dates go into signInfo. If the certificate cannot be
							// loaded, the dates from CryptoKeyInfo go into info instead. Both are
							// printed only when the signature is invalid.
							X509Certificate certX509 = (X509Certificate)new KeyManager().getCertificate(signKey);
							signInfo.append(", действителен с ").append(PensUtil.ATTR_DATE_TIME.format(certX509.getNotBefore())).append(
							" по ")
								.append(PensUtil.ATTR_DATE_TIME.format(certX509.getNotAfter()));
						}
						catch(Exception e)
						{
							info.append(", действителен с ").append(PensUtil.ATTR_DATE_TIME.format(
								cryptoKeyInfo.getBeginDate())).append(
							" по ")
								.append(PensUtil.ATTR_DATE_TIME.format(cryptoKeyInfo.getEndDate()));
						}

						// если ключ подписи заблокирован
						if(cryptoKeyInfo.isLocked())
						{
							info.append(", Код блокировки ").append(cryptoKeyInfo.getLockedCode()).append(" (").append(
								cryptoKeyInfo.getLockedDescription()).append(")");
							info.append(", Дата блокировки \"").append(
								PensUtil.ATTR_DATE_TIME.format(cryptoKeyInfo.getLockedDate())).append("\"");
						}
					}
					else
					{
						info.append(". Информации о датах ключа НЕТ!");
					}
				}

				// Details are added only for invalid signatures, and the overall result turns
				// false. The loop still goes on, so every bad signature is listed.
				if(!valid)
				{
					info.append(", Подпись: ");
					sbError.append(info).append("НЕ ВЕРНА! (").append(signInfo).append(")");
					retValue = false;
				}
			}

			// после проверки всех подписей проверяем соответствие необходимым уровням
			if(!checkSignKeyLevel(signKeyLevelList, docTypeSignVariant, signKeyInfoList, sbError))
			{
				retValue = false;
			}
		}
		catch(OutOfMemoryError ex)
		{
			retValue = false;
			sbError.append(", Ошибка - ").append("Подпись имеет неверный формат!");
		}
		catch(SignatureException ex)
		{
			retValue = false;
			sbError.append(", Ошибка - ").append(ex.getMessage());
		}

		return retValue;
	}

    protected void setSignKeySignLevel(List<KeyInfo> signInfoList, SignKeyLevel signKeyLevel)
    {
    	// Matches keys with equals and gives each the org's level. It also clears valid, so only
    	// the level checks that follow can mark a key as accepted.
    	for(KeyInfo keyInfo : signInfoList)
    	{
    		if(keyInfo == null) continue;
    		if(keyInfo.getSignKey().equals(signKeyLevel.getKey()))
    		{
    			keyInfo.setSignKeyLevel(signKeyLevel);
    			keyInfo.setValid(false);
    		}
    	}
    }

    protected boolean checkSignKeyLevel(List<SignKeyLevel> signKeyLevelList,
    		List<SignVariant> docTypeSignVariant, List<KeyInfo> keyInfoList, StringBuffer sbError) throws EDBException
	{
		boolean isValid = true;

    	// Every key first gets its organisation level; keys not in signKeyLevelList keep a null
    	// level, which the later checks reject.
    	for(SignKeyLevel signKeyLevel : signKeyLevelList)
    	{
			if(signKeyLevel == null) continue;
			setSignKeySignLevel(keyInfoList, signKeyLevel);
    	}

		// проверяем подписи по уровням подписантов и вариантам подписи типа документа
		for(SignVariant signVariant : docTypeSignVariant)
		{
			if(signVariant == null) continue;

			// если допустима любая подпись, проверяем по всем подписантам
			if(signVariant.isAnySign())
			{
				// проверка признаков подписи пройдена ?
				if(!checkSignKeyFromKeyInfoList(keyInfoList, sbError))
				{
					isValid = false;
				}

				if(!isAllSigned(keyInfoList))
				{
					isValid = false;
				}

				if(!isValid)
				{
					sbError.append("\nНеверный набор подписей под документом!");
				}

				return isValid;
			}

			// проверка по уровням подписи варианта
			List<SignLevel> signLevelList = Session.getCoreManager().getSignManager().getSignLevelsBySignVariant(signVariant);
			// The variant passes as soon as one of its levels is held by at least one key, and the
			// first passing variant stops the search. For example, keys A (level X) and B (level
			// Y) against a variant with only X mark A valid and leave B unmarked.
			for(SignLevel signLevel : signLevelList)
			{
				if(signLevel == null) continue;

				// проверка признаков подписи пройдена ?
				if(checkSignKeyLevelFromKeyInfoList(keyInfoList, signLevel.getName(), sbError))
				{
					isValid = true;
					break;
				}
				else
				{
					isValid = false;
				}
			}

			if(isValid) break;
		}

		// Every key must have been marked by a passing level. In the example, B stays unmarked and
		// the set fails. With no variants no key is marked, so any signature fails, while an empty
		// key list passes.
		if(!isAllSigned(keyInfoList))
		{
			isValid = false;
		}

		if(!isValid)
		{
			sbError.append("\nНеверный набор подписей под документом!");
		}

		return isValid;
	}

    /**
     * Признак проверки пакета.
     * Все ключи подписей должны иметь уровень подписи организации.
     *
     * @param keyInfoList - список контейнеров с информацией о подписи
     */
    protected boolean checkSignKeyFromKeyInfoList(List<KeyInfo> keyInfoList, StringBuffer sbError)
    {
    	// Marks keys valid in list order and stops at the first key without an organisation level.
    	// That key is reported and false is returned. An empty list also returns false.
    	boolean retValue = false;

    	for(KeyInfo keyInfo : keyInfoList)
    	{
    		if(keyInfo == null) continue;
			if(keyInfo.getSignKeyLevel() == null || keyInfo.getSignKeyLevel().getLevel() == null)
			{
				sbError.append("\nКлюч: ")
					.append(keyInfo.getSignKey().getName()).append(", ").append(keyInfo.getSignKey().getPublicKeyRef());
				sbError.append(", не пренадлежит организации");
				return false;
			}
    		keyInfo.setValid(true);
    		retValue = true;
    	}

    	return retValue;
    }

    /**
     * Признак того, что все подписи поставленые под пакетом валидны.
     *
     * @param keyInfoList - список контейнеров с информацией о уровне подписи
     */
    protected boolean isAllSigned(List<KeyInfo> keyInfoList)
    {
    	// Null entries are skipped; an empty list counts as fully signed.
    	for(KeyInfo keyInfo : keyInfoList)
    	{
    		if(keyInfo == null) continue;
    		if(!keyInfo.isValid())
    		{
    			return false;
    		}
    	}
    	return true;
    }

    protected boolean checkSignKeyLevelFromKeyInfoList(List<KeyInfo> keyInfoList, String levelName, StringBuffer sbError)
    {
    	// Marks every key holding the named level (case-insensitive) and returns whether any did.
    	// A key with no organisation level makes the whole call false at once, so that variant
    	// level fails.
    	boolean retValue = false;

    	for(KeyInfo keyInfo : keyInfoList)
    	{
    		if(keyInfo == null) continue;

			if(keyInfo.getSignKeyLevel() == null || keyInfo.getSignKeyLevel().getLevel() == null)
			{
				sbError.append("\nКлюч: ")
					.append(keyInfo.getSignKey().getName()).append(", ").append(keyInfo.getSignKey().getPublicKeyRef());
				sbError.append(", не принадлежит организации");
				return false;
			}
    		if(keyInfo.getSignKeyLevel().getLevel().getName().equalsIgnoreCase(levelName))
    		{
    			keyInfo.setValid(true);
    			retValue = true;
    		}
    	}

    	return retValue;
    }

    protected static SignKey getSignKey(String publicKeyAlias, SignAlgorithm signAlgorithm) throws SQLException
    {
        // Looks the key up by public key alias together with the algorithm name and provider of
        // the agreement.
        return Session.getCoreManager().getSignManager().getSignKeyByPublicKey(publicKeyAlias, signAlgorithm.getAlgName(), signAlgorithm.getProvider());
    }

    // добавление к основному документу файла описания транспортного контейнера
    protected void addPacketDescriptionToMainDoc(PFRPacketIn packet) throws Exception
	{
    	// Attaches the packet's own stored description with an empty document id. mainDoc must
    	// already be set by createDocuments.
    	File attachFile = Files.createTempFile("packageDescription.xml");
    	Files.write(attachFile, packet.getPacketDescriptionData());
    	DocAttach da = createDocAttach(attachFile, "packageDescription.xml", "PFRNotSignОписание транспортного контейнера",
    			"", packet.getPacketID());

    	DocAttachContent attaches = mainDoc.getContent().getAttaches();
    	attaches.addAttach(da);
	}

	/** Групповое заполнение полей документов и связывание их с основным документом */
	@SuppressWarnings("unchecked")
	protected void linkDocs(Doc mainDoc, List<Doc> jeDocuments, Org from, String fileName) throws Exception
    {
        // docType keeps the kind of the last recognised batch, so later documents override earlier
        // ones. The exception is PACHADV, which never overrides "СЗВ". For example, PACHIS then
        // PACHRSV sets both flags and gives "РСВ+ИС".
        boolean isRSV = false;
        boolean isIS = false;
        String docType = null;

        // ПЕРЕЛИНКОВКА ДОКУМЕНТОВ В ПАКЕТЕ
        for(Doc doc : jeDocuments)
        {
            // ЗАПОЛНЕНИЕ ДАТЫ ОТПРАВКИ ОТ КОРРЕСПОНДЕНТА
        	fillSendDateField(doc);

            //ЗАПОЛНЕНИЕ ВЫБОРОЧНЫХ ПОЛЕЙ ПАЧЕК
            if(doc.getType().getSystemName().equals("PACHOPIS")  || doc.getType().getSystemName().equals("PACHSVV") ||
               doc.getType().getSystemName().equals("PACHADV")   || doc.getType().getSystemName().equals("PACHIS")   ||
               doc.getType().getSystemName().equals("ZUPLDSV")   || doc.getType().getSystemName().equals("REESTRDSV")||
			   doc.getType().getSystemName().equals("PACHRSV"))
            {
                // These batch types get DOCNAME, DOCTYPE and DOCFORM filled from their first
                // attachment.
                fillFields(doc);
            }

    		String docTypeSystemName = doc.getType().getSystemName();
			if(docTypeSystemName.equalsIgnoreCase("PACHADV") && (docType == null || !docType.equals("СЗВ")))
            {
                docType = "АДВ";
            }
            if(docTypeSystemName.equalsIgnoreCase("PACHIS"))
            {
                docType = "СЗВ";
                isIS = true;
            }
            if(docTypeSystemName.equalsIgnoreCase("REESTRDSV"))
            {
                docType = "ДСВ-3";
            }
            if(docTypeSystemName.equalsIgnoreCase("ZUPLDSV"))
            {
                docType = "ДСВ-1";
            }
            if(docTypeSystemName.equalsIgnoreCase("PACHZPF"))
            {
                docType = "ЗПФ";
                doc.getContent().getField("DOCNAME").setValue("пачкаЗПФ");
            }
            if(docTypeSystemName.equalsIgnoreCase("PACHZVUK"))
            {
                docType = "ЗВУК";
                doc.getContent().getField("DOCNAME").setValue("пачкаЗВУК");
            }
            if(docTypeSystemName.equalsIgnoreCase("PACHRSV"))
            {
                docType = "РСВ";
                isRSV = true;
            }
            // если опись или сведения
            if(docTypeSystemName.equalsIgnoreCase("PACHOPIS") || docTypeSystemName.equalsIgnoreCase("PACHSVV"))
            {
                docType = "СВВ";
            }
            // если письмо то в дополнительное поле пишем что это письмо
            if(docTypeSystemName.equalsIgnoreCase("TEXT"))
            {
                docType = "Письмо";
            }

            // The fields filled above are saved before the state change and the linking.
            doc.getContent().getFields().save(doc, false);

            // если состояние не задано
            // или задано и равно 1
            // то устанавливаем статус "получен"
            if(doc.getState() == null || doc.getState().getDBID() == 1)
            {
                doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(12));
            }

            // Records the document in the receive batch for this sender, receiver and packet name;
            // isUniqueName later finds that batch and rejects the same name.
            addDocumentToReceiveBatch(doc, from, Session.getSession().getCurrentOrg(), fileName);

            CommonUtils.createLink(mainDoc, doc);
        }

        //======================== Обновить оставшиеся поля
		fillSendDateField(mainDoc);

		// если пришли одновременно РСВ и ИС
		if(isIS && isRSV)
		docType = "РСВ+ИС";
		setDocType(mainDoc, docType);
    }

    protected void addDocumentToReceiveBatch(Doc doc, Org from, Org to, String fileName) throws SQLException
	{
		ReceiveBatch currentBatch;
		try
		{
			// Reuses the batch for this sender, receiver and file name when it exists. Otherwise a
			// new batch is created and saved before the document is added.
			currentBatch = Session.getCoreManager().getReceiveBatchManager().getReceiveBatchByFile(from, to, fileName);
		}
		catch(EDBObjectNotFound ex)
		{
			currentBatch = new ReceiveBatch(from, to, fileName);
			Session.getCoreManager().save(currentBatch);
		}
		Session.getCoreManager().getReceiveBatchManager().addDocument(currentBatch, doc);
	}

    /** проставление подписей для одного документа без сохранения блока подписей.
     * Подписи добавляются в режиме поддержки старого формата. */
    protected void setSigns2Doc(ZipFile zip, ExchangeAgreement agreement, List<PFRSign> signsList, Doc doc) throws Exception
    {
    	// Uses save false, so the block is only set on the document in memory and is stored when
    	// the document is saved.
    	setSigns2Doc(zip, agreement, signsList, doc, false);
    }

    /** проставление подписей для одного документа.
     * Подписи добавляются в режиме поддержки старого формата.
     *
     * @param zip файл
     * @param save сохранить блок подписей и проверить подписи документа */
    protected void setSigns2Doc(ZipFile zip, ExchangeAgreement agreement, List<PFRSign> signsList, Doc doc, boolean save) throws Exception
    {
    	// устанавливаем режим поддержки старого формата
    	SignFormat signFormat = agreement.getSignFormat();
    	// legacySupport is switched on only while the SignBlock is built and switched off again
    	// right after, so the agreement's shared SignFormat returns to its former setting.
    	setLegacySupportSignFormat(signFormat, true);
    	// создаем блок подписей
		SignBlock signBlock = new SignBlock(agreement.getSignAlgorithm(), signFormat);
		// убираем режим поддержки старого формата
		setLegacySupportSignFormat(signFormat, false);
    	// добавляем все подписи к блоку
    	createSignBlockData(zip, signBlock, signsList);
    	doc.getContent().getSigns().setLegacySigns(signBlock);

    	// Used for documents that already exist in the database: the block gets the document's id,
    	// is saved, and the document's signatures are checked again.
    	if(save)
    	{
    		signBlock.setDocDBID(doc.getDBID());

    		Session.getCoreManager().save(signBlock);
			PensUtil.checkDocSign(doc);
    	}
    }

    /** создание данных подписи */
    protected void createSignBlockData(ZipFile zip, SignBlock signBlock, List<PFRSign> signsList) throws Exception
    {
    	for(PFRSign pfrSign : signsList)
		{
			// Each signature file is read from the archive and added to the same block in list
			// order.
			byte[] signContent = Zip.read(zip, pfrSign.getFileName());

			ByteArrayInputStream bis = new ByteArrayInputStream(signContent);
			try
			{
				PensUtil.createSignBlockData(signBlock, bis);
			}
			finally
			{
				// закрываем поток
				bis.close();
			}
		}
    }

    protected void setLegacySupportSignFormat(SignFormat signFormat, boolean value) throws IllegalAccessException
    {
    	// getDeclaredFields sees only fields of the runtime class itself, not its superclasses.
    	// The name is compared case-insensitively, and if no such field exists nothing is changed.
    	Field[] fields = signFormat.getClass().getDeclaredFields();
    	for(Field field : fields)
    	{
    		if(field.getName().equalsIgnoreCase("legacySupport"))
    		{
    			field.setAccessible(true);
    			field.set(signFormat, value);
    			break;
    		}
    	}
    }

    /** прикрепление вложений для одного документа */
    @SuppressWarnings("unchecked")
	protected void addDocAttach(ZipFile zip, Doc doc, PFRDocumentIn pfrDocument,
				    	PFRDocumentProperty pfrDocumentProperty, PFRPacketIn packetIn,
						ExternalOrg correspondent) throws Exception
    {
        // The attachment keeps the document's original name. Letter descriptions and transport
        // information get the fixed names opispismo.xml and transportpismo.xml instead.
        String fileName = pfrDocument.getOriginalFileName();

        // если это описание письма то меняем имя входящему файлу на имя по умолчанию
        if(pfrDocument.getType().equalsIgnoreCase("описаниеПисьма"))
        {
            fileName = "opispismo.xml";
        }

        // если это транспортная информация из пакета
        if(pfrDocument.getType().equalsIgnoreCase("транспортнаяИнформация"))
        {
            fileName = "transportpismo.xml";
        }

        byte[] content = getDecryptAndUnZipContentByFile(zip, pfrDocument, packetIn, correspondent);

		File attachFile = CFile.createTempFileName("pfr_", fileName);

		Files.write(attachFile, content);

    	IPFRFileFormat190R format = (IPFRFileFormat190R) Class.forName(pfrDocumentProperty.getClassName()).newInstance();

    	String attachType = "";

    	// если это пачка ЗПФ - то тип вложения определяется по подтипу с префиксом PFR
    	if(doc.getType().getSystemName().equals("PACHZPF"))
    	{
    		String teg = pfrDocument.getSubType();

    		if(teg.equals("ЗАЯВЛЕНИЕ_О_ВЫБОРЕ_НПФ"))
    		{
    			attachType = "PFRЗаявление о выборе НПФ";
    		}
    		else if(teg.equals("ЗАЯВЛЕНИЕ_О_ПЕРЕХОДЕ_ИЗ_НПФ"))
    		{
    			attachType = "PFRЗаявление о переходе из НПФ в ПФР";
    		}
    		else if(teg.equals("ЗАЯВЛЕНИЕ_О_ПЕРЕХОДЕ_ИЗ_НПФ_УК"))
    		{
    			attachType = "PFRЗаявление о переходе из УК в ПФР";
    		}
    		else if(teg.equals("ЗАЯВЛЕНИЕ_О_СМЕНЕ_НПФ"))
    		{
    			attachType = "PFRЗаявление о смене НПФ";
    		}
    		else if(teg.equals("УВЕДОМЛЕНИЕ_НПФ"))
    		{
    			attachType = "PFRУведомление НПФ";
    		}
    	}
    	else
    	{
    		attachType = format.getAttachType(doc, pfrDocument, pfrDocumentProperty);
    	}

    	DocAttach da = createDocAttach(attachFile, fileName,
    		attachType, pfrDocument.getId(), packetIn.getPacketID());

    	DocAttachContent attaches = doc.getContent().getAttaches();
    	attaches.addAttach(da);
    }

    /** Возвращает вложение документа с установленными атрибутными параметрами */
    protected DocAttach createDocAttach(File dataFile, String fileName, String docAttachType, String id, String packetID) throws Exception
    {
		// The attachment is created with removeSource true for its temp data file.
		// addDescriptionAttach uses false because the shared description file is reused.
		DocAttach docAttach = PensUtil.createDocAttach(docAttachType);
        docAttach.setDataFile(dataFile);
        docAttach.setRemoveSource(true);
		PensUtil.setPFRAttachParams(docAttach, fileName, docAttach.getAttachType().getName(), id, packetID);

		return docAttach;
    }

    protected Doc getNewDoc(String docType, Org correspondent) throws Exception
    {
        // Creates the document of the given system type and assigns the correspondent as its
        // organisation; it is not saved here.
        Doc result = DocumentFactory.getInstance().createDocument(PfrDocType.fromSystemName(docType), false);
        result.setOrg(correspondent);

        return result;
    }

    protected void readPacketFiles(ZipFile zip, PFRPacketIn packet) throws Exception
    {
        for(Object o : packet.getDocuments())
        {
            PFRDocumentIn document = (PFRDocumentIn) o;

            // Loads each document's bytes and each signature's bytes into memory. Documents
            // without a file name are skipped, but any named file missing from the archive is an
            // error.
            if(document.getFileName() != null && document.getFileName().length() > 0)
            {
                byte[] content = Zip.read(zip, document.getFileName());
                if(content == null)
                {
                    throw new Exception("В описании пакета указан файл документа которого нет в самом пакете! Имя файла " + document.getFileName());
                }
                document.setContent(content);
            }

            for(PFRSign sign : document.getSigns())
            {
                byte[] signature = Zip.read(zip, sign.getFileName());
                if(signature == null)
                {
                    throw new Exception("В описании пакета указан файл подписи которого нет в самом пакете! Имя файла " + sign.getFileName());
                }
                sign.setContent(signature);
            }
        }
    }

    protected PFRPacketIn readPackageDescription(byte[] data) throws Exception
    {
        // получаем объект обрабатывающий SAX события
        PFRPackageDescriptionReader saxEventHandler = PackageDescription.read(data);
        PFRPacketIn packet = saxEventHandler.getPacket();
        // сохранение файла описания пакета
        packet.setPacketData(data);

        // получаем дату и время создания пакета из описания пакета
        getSendDate(saxEventHandler);
        packet.setPacketID(saxEventHandler.getPacketId());

        return packet;
    }

    public void writeDoc(OutputStream os, Doc doc, Org correspondent) throws Exception
    {
    	try
    	{
            // The document's system type selects its property and format class. A type with no
            // property cannot be written.
            PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
            if(prop == null)
            {
                throw new Exception("Не найдено описание обработки типа документа <" + doc.getType().getSystemName() + "> " + doc.getType().getName());
            }

            // Encrypted types set up crypto in mode 1 for the owning org and the correspondent.
            // The finally block releases it even when writing fails.
            if(prop.isCrypted())
            {
                CommonCryptoUtil.initCrypto(doc.getOrgOwned(), (ExternalOrg) correspondent, 1);

                CommonCryptoUtil.setDocForEventHistory(doc);
            }

            IPFRFileFormat190R format = (IPFRFileFormat190R) Class.forName(prop.getClassName()).newInstance();
            format.writeDoc(os, doc, correspondent, prop);
    	}
    	finally
    	{
			// освобождаем крипто
    		CommonCryptoUtil.disposeCrypto();    		
    	}
    }

    /**
     * создание документа ошибки обработки пакета и помещение его в ToSend
     * @param fileCreator организация отправитель
     * @param packetFileName имя пакета
     * @param descFile файл описания пакета (packageDescription.xml)
     * @param error ошибка
     * @param packetID идентификатор пакета
     * @throws Exception
     */
    protected void createDocErrorPacket(Org fileCreator, String packetFileName, File descFile, String error, String packetID) throws Exception
    {
    	// The text names the packet and the sender, followed by the error. The error document is
    	// then put in ToSend and registered in the cache.
    	StringBuffer msg = new StringBuffer();

		msg.append("\nОшибка обработки пакета: ").append(packetFileName);

		msg.append("\nот: ").append(fileCreator.getName()).append(" (").append(
			fileCreator.getSystemName()).append(")");
		msg.append("\nОшибки: \n").append(error);

		// When the own org is not recognised by UDCUtil.isUDC and the sender's system name has the
		// form NNN-NNN-NNNNNN, for example "123-456-789012", the error goes to the correspondent
		// returned by UDCUtil.getCorrespondentUDCByLocalOrg.
		Pattern pattern = Pattern.compile("\\d{3}\\-\\d{3}\\-\\d{6}");
        if (!UDCUtil.isUDC(Session.getSession().getCurrentOrg().getSystemName()) && (pattern.matcher(fileCreator.getSystemName()).matches())) {
            fileCreator = UDCUtil.getCorrespondentUDCByLocalOrg();
        }

		Doc errorDoc = createDocError(fileCreator, descFile, msg.toString(), packetID);
		PensUtil.move2Folder(errorDoc, "ToSend");

		//для отображения получателя
		DocumentFactory.getInstance().registerDocumentInCache(errorDoc);
    }

    /**
     * создание документа ошибки проверки документов пакета
     * @param fileCreator организация отправитель
     * @param packetFileName имя пакета
     * @param descFile файл описания пакета (packageDescription.xml)
     * @param error ошибка
     * @param packetID идентификатор пакета
     * @throws Exception
     */
    protected Doc createDocErrorPFRDoc(Org fileCreator, String packetFileName, File descFile, String error, String packetID) throws Exception
    {
    	// Same text and recipient rule as createDocErrorPacket, but the document is returned
    	// unmoved so the caller can link and file it.
    	StringBuffer msg = new StringBuffer();
		msg.append("\nОшибка обработки пакета: ").append(packetFileName);
		msg.append("\nот: ").append(fileCreator.getName()).append(" (").
			append(fileCreator.getSystemName()).append(")");
		msg.append("\nОшибки: \n").append(error);

		Pattern pattern = Pattern.compile("\\d{3}\\-\\d{3}\\-\\d{6}");
        if(!UDCUtil.isUDC(Session.getSession().getCurrentOrg().getSystemName())
        		&& (pattern.matcher(fileCreator.getSystemName()).matches()))
        {
            fileCreator = UDCUtil.getCorrespondentUDCByLocalOrg();
        }

		return createDocError(fileCreator, descFile, msg.toString(), packetID);
    }

    /**
     * создание документа "описаниеОшибки"
     * @param fileCreator организация получатель документа ошибки
     * @param descFile файл описания пакета (packageDescription.xml)
     * @param error ошибка
     * @param packetID идентификатор пакета
     * @throws Exception
     */
    protected Doc createDocError(Org fileCreator, File descFile, String error, String packetID) throws Exception
    {
		try
		{
			// Builds an ERRORDOC with the error XML and the packet description as attachments,
			// saves it, and sets the single recipient. Any failure is logged and rethrown wrapped.
			Msg.logMessage("\nСоздание документа с причиной ошибки ...");
			DocType docType = PfrDocType.fromSystemName("ERRORDOC");
			Doc outDoc = new Doc(docType);

    		Msg.logMessage("\nДобавление вложения ...");
			addAttach(outDoc, error, packetID);

			addDescriptionAttach(outDoc, descFile, packetID);

			DocumentFactory.getInstance().saveDocument(outDoc);

			List<DocDestination> destList = new ArrayList<DocDestination>(1);
			// The recipient is cast to ExternalOrg, so fileCreator must be an external
			// organisation.
			DocDestination dest = new DocDestination((ExternalOrg) fileCreator);
			destList.add(dest);
			Session.getCoreManager().getDocDestinationManager().setDestinations(outDoc, destList);

			return outDoc;
		}
		catch(Exception ex)
		{
			Msg.logStackTrace(ex);
			throw new Exception(ex);
		}
    }

    protected String getException(Exception e) throws IOException
    {
        // Returns the full printed stack trace of the exception as text, used as the error body
        // for unexpected failures.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            PrintStream ps = new PrintStream(bos);
            e.printStackTrace(ps);
        }
        finally
        {
            // освобождаем ресурс
        	bos.close();
        }
        return bos.toString();
    }

    /**
     * добавление файла ошибки к DocError
     * @param doc документ
     * @param errorText текст ошибки
     * @param packetID идентификатор пакета
     * @throws Exception
     */
    protected void addAttach(Doc doc, String errorText, String packetID) throws Exception
    {
    	// The error text is written as XML by PFRAnswerErrorSAXDriver into a temp file. The
    	// attachment type comes from the ERRORDOC property, which must exist.
    	File answerFile = Files.createTempFile(ATTR_ANSWER_FILE_NAME);

    	PFRAnswerErrorSAXDriver saxDriver = new PFRAnswerErrorSAXDriver(errorText);
    	Sax.write(saxDriver, answerFile);

        PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.getInstanceByJEDocType("ERRORDOC");
        if(propAnswerDoc == null)
        {
            throw new EPFRDocumentPropertyUnknown(doc.getType().getSystemName());
        }

        DocAttach da = PensUtil.createDocAttach(propAnswerDoc.getAttachType());
        da.setRemoveSource(true);
        da.setDataFile(answerFile);

        PensUtil.setPFRAttachParams(da, ATTR_ANSWER_FILE_NAME, da.getAttachType().getName(), null, packetID);

        // A missing attachment list is replaced by a new one, and the list is set back so the
        // attachment is kept either way.
        List<DocAttach> list = doc.getContent().getAttachList();
        if(list == null)
        {
            list = new ArrayList<DocAttach>(1);
        }

        list.add(da);

        doc.getContent().setAttachList(list);
    }

    /**
     * добавление файла описания пакета к DocError
     * @param doc документ
     * @param descFile файл описания пакета (packageDescription.xml)
     * @param packetID идентификатор пакета
     * @throws Exception
     */
    protected void addDescriptionAttach(Doc doc, File descFile, String packetID) throws Exception
    {
        DocAttach da = PensUtil.createDocAttach("PFRNotSignОписание транспортного контейнера");
        // removeSource false keeps the description file for later error documents; it is only
        // removed on exit.
        da.setRemoveSource(false);
        da.setDataFile(descFile);

        PensUtil.setPFRAttachParams(da, "packageDescription.xml", da.getAttachType().getName(), null, packetID);

        List<DocAttach> list = doc.getContent().getAttachList();
        if(list == null)
        {
            list = new ArrayList<DocAttach>(1);
        }

    	list.add(da);

    	doc.getContent().setAttachList(list);
    }

    public boolean isUniqueName(String name, ExternalOrg orgCreator) throws Exception
    {
    	try
    	{
			// Finding any receive batch with this name from this sender to the current org means
			// the name has been used before.
			Session.getCoreManager().getReceiveBatchManager().getReceiveBatchByFile(orgCreator, Session.getSession().getCurrentOrg(), name);
			return false;
		}
    	catch(EDBObjectNotFound ex)
    	{
    		return true;
    	}
    }

    /** получение файла из линкуемых документов по имени файла */
    private DocAttach getAttachFile(String fileName, List<Link> linkDocs) throws Exception
	{
		// Searches the attachments of every linked document for a FileName matching
		// case-insensitively and returns the first match. Null links or documents are skipped, and
		// null is returned when nothing matches.
		for(Link link : linkDocs)
		{
			if(link == null) continue;

			Doc linkDoc = link.getLinkDoc();

			if(linkDoc == null) continue;

			List<DocAttach> attachList = linkDoc.getContent().getAttachList();

			for(DocAttach docAttach : attachList)
			{
				if(docAttach.getData().getTextParam(AttachParams.FileName).equalsIgnoreCase(fileName))
				{
					return docAttach;
				}
			}
		}

		return null;
	}

	public static String getPathDatePattern()
	{
		ConfigProp config = ConfigFactory.getDefaultConfig();
		String pattern;

		// Without a configuration the default yyyy-MM-dd is used; otherwise the key
		// "Upgrate.pathDateFormat" is read as written.
		if(config == null)
		{
			pattern = UPGRADE_DIR_DATE_FORMAT;
		}
		else
		{
			pattern = config.getProperty("Upgrate.pathDateFormat", UPGRADE_DIR_DATE_FORMAT);
		}

		return pattern;
	}

	public static void fillDocForm(Doc doc, PensFileParserXML pfp)
    {
    	// получаем тип сведений и сравниваем с перечислением соответствий
    	String typeSved = pfp.getTypeSved();

    	if(typeSved == null)
    	{
    		return;
    	}

    	String docForm = "";
		// если соответствие пустое, то берем форму из файла
		docForm = "".equals(PensUtil.docTypes.get(typeSved)) ? pfp.getTypeForm() : PensUtil.docTypes.get(typeSved);

        // РАСЧЕТ ПО СТРАХОВЫМ ВЗНОСАМ НА ОПС И ОМС ПЛАТЕЛЬЩИКАМИ ПРОИЗВОДЯЩИМИ ВЫПЛАТЫ ФЛ
        if(typeSved.equals("РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ"))
        {
        	docForm = "РСВ-1";
        }
        // РАСЧЕТ ПО СТРАХОВЫМ ВЗНОСАМ НА ОПС И ОМС ПЛАТЕЛЬЩИКАМИ НЕ ПРОИЗВОДЯЩИМИ ВЫПЛАТЫ ФЛ
        else if(typeSved.equals("РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_НЕ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ"))
        {
        	docForm = "РСВ-2";
        }
        // РАСЧЕТ ПО ВЗНОСАМ ПО ДОПОЛНИТЕЛЬНОМУ ТАРИФУ ЛЭВС
        else if(typeSved.equals("РАСЧЕТ_ПО_ВЗНОСАМ_ПО_ДОПОЛНИТЕЛЬНОМУ_ТАРИФУ_ЛЭВС"))
        {
        	docForm = "РВ-3";
        }

        if(docForm == null)
        {
            docForm = "";
        }

        // задаем поле
        doc.getContent().getField(DOCFORM_FIELD).setValue(docForm);
    }

	protected String getParseString(String value)
	{
		// Breaks before a word once the current line holds 100 or more characters, so lines can be
		// longer than 100. For example, 30 four-letter words (5 characters each with the space)
		// give 20 words, a line break and then 10 words, each word followed by a space.
		String delim = " ";
		int lengthCut = 100;
		StringBuffer sb = new StringBuffer();
		StringBuffer buff = new StringBuffer();
		StringTokenizer st = new StringTokenizer(value, " ");
		while(st.hasMoreTokens())
		{
			String element = (String) st.nextToken();
			if(buff.length() >= 100)
			{
				sb.append(buff).append("\n");
				buff = new StringBuffer();
			}
			buff.append(element).append(" ");
		}
		sb.append(buff);
		return sb.toString();
	}

	/**
	 * Runnable handed to invokeAndWait so the upgrade warning is shown on the Swing event thread.
	 */
	static class Worker implements Runnable
    {
    	private String mess;

    	public Worker(String message)
    	{
    		this.mess = message;
    	}

        @Override
        public void run()
        {
    		JOptionPane.showMessageDialog(UITools.getActiveWindow(), mess,	"Внимание", JOptionPane.WARNING_MESSAGE);
    	}
    }
}
