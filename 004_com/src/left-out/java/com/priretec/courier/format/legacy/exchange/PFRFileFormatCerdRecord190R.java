/*
 * Processes an incoming PFR 190R card-registration document and builds its reply. createAnswerDocs
 * reads the registration XML attachment, copies the subject id and name into the document, and
 * attaches every certificate from the card as a .cer file through addAttach. It then creates a
 * CARDRECORDANSWER document linked to the incoming one, addresses it to the sender, signs it and
 * queues it for sending. In UDC organizations the code also fills registration fields, copies each
 * certificate into the MSCAPI store, registers sign keys, and writes them into the "certs" table.
 * The static signKeyList carries key data from copyCertificatesStoreToDefaultStore back to
 * addAttach, and createAnswerDocs resets it before the certificate loop.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.pfr.PFRCardRecordAnswerSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRCardRecordSAXReader;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.AddSignToDoc;
import com.priretec.courier.util.CertPropertyObject;
import com.priretec.courier.util.udc.UDCUtil;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.crypto.util.x509.X509DNReader;
import com.priretec.crypto.util.x509.X509Type;
import com.priretec.util.CFile;
import com.priretec.util.EDBObjectNotFound;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyStoreException;
import java.security.ProviderException;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.xml.sax.SAXParseException;

import ru.priretec.core.Files;
import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;

/**
 * Формат обмена ПФР 190Р для документов регистрации карточки и ответа на
 * регистрацию карточки.
 */
public class PFRFileFormatCerdRecord190R extends PFRFileFormatMain190R implements IPFRFileFormat190R
{
	/**
	 * Name given to the temporary file that holds the answer XML.
	 */
	public static final String ATTR_ANSWER_FILE_NAME = "cardRecordAnswer.xml";
	
	@Override
	protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket)
			throws Exception
	{
		// The batch is built from the document alone through the inherited createSendBatch.
		return createSendBatch(doc);
	}
	/**
	 * Имя вложения по умолчанию.
	 */
	@Override
	protected String getDefaultAttachName()
	{
		return "регистрационнаяИнформация.xml";
	}

	/**
	 * getClientProperty compares attachment type system names with this value to find the
	 * registration XML.
	 */
	private String cardRecordAttachType = "PFRрегистрационнаяИнформация";
	/**
	 * Keys of the per-certificate maps in signKeyList; addAttach maps PUBLICKEYREF and NAME to the
	 * CertID and CertName table columns.
	 */
	private static String PUBLICKEYREF = "key";
	private static String NAME = "keyName";
	private static String NAME_ALG = "algName";
	private static String BEGIN_USE_DATE = "beginDate";
	private static String END_USE_DATE = "endDate";
	private static String LOCKED_CODE = "lockedCode";
	/**
	 * One map is appended for each certificate found in each file store that is copied; the list
	 * is recreated on every createAnswerDocs call.
	 */
	private static List<Map> signKeyList;
	/**
	 * Used when the security properties MSCAPI.CertKeyStore.Type and Name are not set.
	 */
	private static final String SYSTEM_STORE = "System";
	private static final String FILE_STORE = "File";
	private static final String ATTR_DEFAULT_STORE = "MY";

	@Override
	public List<Doc> createAnswerDocs(Doc doc, List jeDocuments,
			PFRPacketIn packet, PFRDocumentProperty prop, ZipFile zip)
	throws Exception
	{
		// The returned list always holds exactly one answer document.
		List<Doc> answerDocs = new ArrayList<Doc>(1);
		// The document must carry an attachment of type cardRecordAttachType; otherwise
		// getClientProperty returns null.
		PFRCardRecordSAXReader cardRiderProp = getClientProperty(doc);
		String systemNameCorrespondent = cardRiderProp.getSubjectId();
		String nameCorrespondent = cardRiderProp.getSubjectName();
		doc.getContent().getField("RegNoCorrespondent").setValue(systemNameCorrespondent);
		doc.getContent().getField("NameCorrespondent").setValue(nameCorrespondent);
		// Пробежим по сертификатам и добавим вложения
		List<CertPropertyObject> certList = cardRiderProp.getCertList(); 
		// Resetting here makes the subList offsets in addAttach count from zero for this document.
		signKeyList = new ArrayList<Map>(1);
		for (CertPropertyObject aCertList : certList)
		{
			addAttach(doc, aCertList);
		}

		if(UDCUtil.isUDC(Session.getSession().getCurrentOrg().getSystemName()))
		{
			Org orgCreater = doc.getOrg();
			doc.getField("TYPEREG").setValue("Регистрация УПФР");
			doc.getField("NAME_U").setValue(orgCreater.getName());
			doc.getField("SYSTEMNAME_U").setValue(orgCreater.getSystemName());

			// Pattern gives day and month as two digits and a four-digit year, separated by dots.
			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
			String dateString = formatter.format(doc.getCreateDate());
			doc.getField("DD").setValue(dateString);
		}

		Doc answerDoc = DocumentFactory.getInstance().createDocument(DocType.getType("CARDRECORDANSWER"));
		// If the incoming document has no registration date yet, the current time is used as the
		// receipt date.
		Date dateIn = (doc.getRegisterDate() == null) ? new Date() : doc.getRegisterDate();
		// ID_FILE is taken from the first attachment in the list, which need not be the
		// registration attachment.
		String pfrIdDoc =  doc.getContent().getAttachList().get(0).getData().getTextParam("ID_FILE");
		File answerFile = Files.createTempFile(ATTR_ANSWER_FILE_NAME);
		Sax.write(new PFRCardRecordAnswerSAXDriver(pfrIdDoc, dateIn), answerFile);
		PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.getInstanceByJEDocType("CARDRECORDANSWER");
		// The answer cannot be built without a property entry for CARDRECORDANSWER.
		if (propAnswerDoc == null)
			throw new EPFRDocumentPropertyUnknown (answerDoc.getType().getSystemName());
		DocAttach docAttach = PensUtil.createDocAttach(propAnswerDoc.getAttachType()); // ответ на карточку 
		docAttach.setDataFile(answerFile);
		// Unlike the certificate attachments in addAttach, which pass false, the temporary answer
		// file is marked for removal.
		docAttach.setRemoveSource(true);
		PensUtil.setPFRAttachParams(docAttach, answerFile.getName(), null, null, packet.getPacketID());
		answerDoc.getContent().getAttaches().addAttach(docAttach);
		// Установим связь ответа с принятым документом.
		CommonUtils.createLink(doc, answerDoc);
		// Saved before destinations and signing are set.
		answerDoc.save();
		
        // The reply goes back to the external organization whose system name matches the incoming
        // document's organization.
        ExternalOrg correspondent = 
            Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(
                                                      doc.getOrg().getSystemName());
        answerDoc.setDestinations(Arrays.asList(new DocDestination[]{new DocDestination(correspondent)}));
        SignKey signKey = PensUtil.getChooseKeyDialogResult(Session.getSession().getCurrentOrg(),
            super.getSignLevel(), "подтверждениеПролучения");
        // The answer moves to ToSend only when signing reports success; otherwise it stays where
        // it was saved but is still returned.
        if( AddSignToDoc.addSignToDoc(answerDoc, signKey, null, false, false) )
            PensUtil.move2Folder(answerDoc, "ToSend");

		DocumentFactory.getInstance().registerDocumentInCache(answerDoc);
		answerDocs.add(answerDoc);
		return answerDocs;
	}
	
	/**
	 * Прочитать сведения регистрационной карточки из вложения документа.
	 */
	private PFRCardRecordSAXReader getClientProperty(Doc doc) throws Exception
	{
		DocAttach docAttaches = null;
		// Only the first attachment of the matching type is read.
		for(DocAttach attache : doc.getContent().getAttachList()){
			if(attache.getAttachType().getSystemName().equals(cardRecordAttachType)){
				docAttaches = attache;
				break;
			}
		}
		if(docAttaches == null) return null;
		PFRCardRecordSAXReader cardReader = new PFRCardRecordSAXReader();
		FileInputStream inputStream = new FileInputStream(CommonUtils.getAttachDataFile(docAttaches));
		try
		{
			Sax.read(inputStream, cardReader);
		}
		catch (SAXParseException ex)
		{
			// Parse errors are rethrown with line number and system id; the finally block closes
			// the stream in every case.
			throw new Exception(new StringBuffer("** Parsing error").append(
					", line ").append(ex.getLineNumber()).append(", uri ").append(
							ex.getSystemId()).append("   ").append(ex.getMessage()).toString(), ex);
		}
		finally
		{
			inputStream.close();
		}
		return cardReader;
	}	
	private void addAttach(Doc doc, CertPropertyObject certProp)
    throws Exception
  {
    // A temporary name that already exists is deleted first so the new stream writes into an empty
    // file.
    File certFile = CFile.createTempFileName("Сертификат", ".cer");
    if(certFile.exists()) certFile.delete();
    certFile.deleteOnExit();
    PrintStream out = new PrintStream(new FileOutputStream(certFile));
    StringBuffer toFile;
    try
    {
    	// The same PEM text is kept in memory for parsing; the file copy uses println, which
    	// writes the platform line separator instead of "\n".
    	toFile = new StringBuffer();
    	toFile.append("-----BEGIN CERTIFICATE-----")
    		.append("\n")
    		.append(certProp.getCertBase64())
    		.append("\n")
    		.append("-----END CERTIFICATE-----")
    		.append("\n");
    	out.println("-----BEGIN CERTIFICATE-----");
      	out.println(certProp.getCertBase64());
      	out.println("-----END CERTIFICATE-----");
    }
    finally
    {
    	out.close();
    }
	// Из полученных строк создадим сертификат
	CertificateFactory cf = CertificateFactory.getInstance("X.509");
	// Malformed base64 makes generateCertificate throw; the temp file is then left for deletion at
	// JVM exit.
	X509Certificate cert = (X509Certificate) 
		cf.generateCertificate(
			new ByteArrayInputStream(toFile.toString().getBytes()));
	// Сертификаты пользователей IPSecurity не вкладываем
	if(PensUtil.isIPSecurityUser(cert)) return;
	if(UDCUtil.isUDC(Session.getSession().getCurrentOrg().getSystemName()))
	{
		PensUtil.setCertFile(certFile.getPath());

		// добавление сертификатов в хранилище
		int firstNewKey = signKeyList.size();
		PFRFileFormatCerdRecord190R.copyCertificatesStoreToDefaultStore(certFile);
		Map<String,String> docTableFields = new HashMap<String,String>();
		docTableFields.put(PUBLICKEYREF,"CertID");
		docTableFields.put(NAME,"CertName");

		IDocTable certs = doc.getContent().getTable("certs");

		// построчное заполнение таблицы ЭП
		int rowIndex_ = firstNewKey;
		for(Map keyInfo : signKeyList.subList(firstNewKey, signKeyList.size()))
		{
			certs.addRow();
			for(String dict : docTableFields.keySet())
			{
				String docfield = docTableFields.get(dict);
				// The inner loop matches only when info equals dict, so each pass copies
				// keyInfo[dict] into column docfield, skipping null values and empty column names.
				for(String info : docTableFields.keySet())
				{
					if(dict.equals(info))
					{
						String value = (String)keyInfo.get(info);
						if(value!= null && !docfield.equals(""))
						{
							certs.setValue(value,rowIndex_,docfield);
						}
					}
				}
				// Runs once per mapped field, writing the same "true" value each time.
				certs.setValue("true",rowIndex_, "ForCrypt");
			}
			rowIndex_++;
		}
	}	
	
	X509DNReader reader = new X509DNReader();
	// The trimmed subject CN names the attachment, e.g. CN " Example Org " gives "Example
	// Org.cer".
	String certName = reader.getSubjectValue(cert, X509Type.CN).trim();
    DocAttach docAttach = PensUtil
        .createDocAttach("PFRNotSignСертификат");
    docAttach.setRemoveSource(false);
    docAttach.setDataFile(certFile);
    docAttach.getData().setTextParam(AttachParams.FileName,
    		certName+".cer");
    // The attachment comment is the attachment type's display name.
    docAttach.getData().setTextParam(AttachParams.Comment,
    		docAttach.getAttachType().getName());
    doc.getContent().getAttaches().addAttach(docAttach);
  }
	/**
	 * Копирует сертификаты из заданного файлового хранилища в хранилище по
	 * умолчанию и регистрирует для них ключи подписи.
	 * @param fileStore файл из которого копируем данные в хранилище
	 * @throws SQLException
	 * @throws KeyStoreException
	 * @throws Exception
	 */
	public static void copyCertificatesStoreToDefaultStore(
		File fileStore)
	throws SQLException, KeyStoreException, Exception{
		// A new formatter is made on each call; dates are written as day.month.year.
		SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
		String storeType = Security.getProperty("MSCAPI.CertKeyStore.Type");
		String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name");
		// With the File type, every open store is closed first and the file named storeName is
		// opened; System opens the named system store; any other type throws ProviderException.
		if(storeType == null)
			storeType = SYSTEM_STORE;
		if(storeName == null)
			storeName = ATTR_DEFAULT_STORE;
		MSCertificateStore msStore;
		if(storeType.equalsIgnoreCase(FILE_STORE))
		{
			MSCertificateStore.closeStores();
			msStore = MSCertificateStore.openFileStore(null, new File(storeName), false, false);
		}
		else if(storeType.equalsIgnoreCase(SYSTEM_STORE))
		{
			msStore = MSCertificateStore.openSystemStore(null, 
					storeName);
		}
		else
			throw new ProviderException("Неизвестный тип хранилища сертификатов: " + storeType);

		// Откроем файловое хранилище с сертификатами
		MSCertificateStore store = null;
		try
		{
		// The temporary .cer file is opened as a file store so its certificates can be listed.
		store = MSCertificateStore.openFileStore(null, fileStore, false, true);

		// Зарегистрируем ключи и добавим сертификаты в хранилище
		List<MSCertificate> listCert= store.getCertificateList();
		for (MSCertificate cert : listCert)
		{
			Map<String,String> keyInfo = new HashMap<String,String>(1);
			// addNewSignKey returns an existing key with the same public key id, or creates one.
			SignKey key = addNewSignKey(cert);
			keyInfo.put(PUBLICKEYREF, key.getPublicKeyRef());
			keyInfo.put(NAME, key.getName());
			keyInfo.put(NAME_ALG, ((SignAlgorithm) key.getAlgorithm()).getName());
			// Missing validity dates are stored as empty strings.
			if(cert.getValidFromDate() == null) keyInfo.put(BEGIN_USE_DATE,"");
			else keyInfo.put(BEGIN_USE_DATE, DATE_FORMAT.format(cert.getValidFromDate()));
			if(cert.getValidToDate() == null) keyInfo.put(END_USE_DATE,"");
			else keyInfo.put(END_USE_DATE, DATE_FORMAT.format(cert.getValidToDate()));
			keyInfo.put(LOCKED_CODE,Integer.toString(key.getInfo().getLockedCode()));
			signKeyList.add(keyInfo);
			// Certificates are added or replaced one by one, but commit runs only once after all
			// of them; an exception skips the commit.
			msStore.addOrReplaceCertificate(cert);
		}
		msStore.commit();
		}
		finally
		{
			// The nested finally closes msStore even if closing the file store throws.
			try
			{
				if (store != null)
					store.close();
			}
			finally
			{
				msStore.close();
			}
		}
	}
	
	public static SignKey addNewSignKey(MSCertificate certificate) throws
					KeyStoreException, SQLException
	{
		// Keys registered through this overload always use the GOST_3410_01_ASN algorithm.
		SignAlgorithm signAlg = Session.getCoreManager().getSignManager().
                getSignAlgorithm("GOST_3410_01_ASN");
		return addNewSignKey(certificate, signAlg);
	}
	
	public static SignKey addNewSignKey(MSCertificate certificate,
	    SignAlgorithm signAlg) throws KeyStoreException, SQLException
	{
	    // The certificate ID serves as the public key reference for both lookup and the new key.
	    String idKey = certificate.getID();
	    SignKey searchKey;
	    try
	    {
	      searchKey = Session.getCoreManager().getSignManager()
	          .getSignKeyByPublicKey(idKey, signAlg.getAlgName(),
	              signAlg.getProvider());
	    }
	    catch (EDBObjectNotFound ex)
	    {
	      // A lookup that finds nothing is treated the same as a null result.
	      searchKey = null;
	    }
	    if (searchKey != null)
	      return searchKey;
	    // The new key holds only the public part: its private key reference is empty and its dates
	    // come from the certificate's validity period.
	    SignKey key = new SignKey();
	    key.setName(certificate.getSubjectName());
	    key.setPublicKeyRef(idKey);
	    key.setPrivateKeyRef("");
	    key.setAlgorithm(signAlg);
	    
	    key.getInfo().setBeginDate(certificate.getValidFromDate());
	    key.getInfo().setEndDate(certificate.getValidToDate());
	    
	    // Saved before it is returned, so callers get a persisted key.
	    Session.getCoreManager().save(key);
	    return key;
	}
}
