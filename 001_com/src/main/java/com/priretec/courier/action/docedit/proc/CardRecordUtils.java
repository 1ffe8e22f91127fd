/*
 * Builds, reads and stores certificate cards: XML cardrecord files listing organisations with
 * their Base64 certificates, and the STAT_CARDRECORD documents that carry them as attachments. The
 * generateCardRecordFile methods and createInfo fill the shared statCardrecord and certInfoList.
 * createDoc then turns certInfoList into the document's certs table and reparses the file to fill
 * the header fields. readCertList turns one subject's certificates into sign and crypto keys,
 * saves the ones the database lacks and registers each certificate in the file stores. Static
 * helpers read the registration type, the table keys and the abonent settings, which are loaded
 * once from STAT/cardrecord.xml and cached.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.table.DocTable;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.legacy.exchange.StatDocumentProperty;
import com.priretec.courier.format.legacy.xml.stat.jaxb.AbonentStatCardrecordProperty;
import com.priretec.courier.format.legacy.xml.stat.jaxb.StatCardrecord;
import com.priretec.courier.format.legacy.xml.stat.jaxb.StatCardrecordProperty;
import com.priretec.courier.format.legacy.xml.stat.jaxb.SubjectStatCardrecord;
import com.priretec.courier.format.legacy.xml.stat.jaxb.SubjectStatCardrecordList;
import com.priretec.courier.format.legacy.xml.stat.jaxb.TagCharArrayValue;
import com.priretec.courier.format.legacy.xml.stat.jaxb.TagValue;
import com.priretec.courier.util.StatUtils;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStoreHack;
import com.priretec.crypto.jca.provider.mscapi.StoreConfig;
import com.priretec.ui.UITools;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.bin2ascii.BASE64Decoder;
import com.priretec.util.bin2ascii.BASE64Encoder;
import com.priretec.util.xml.XMLPersistence;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.KeyStore;
import java.security.ProviderException;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import ru.priretec.core.GUID;
import ru.priretec.core.Log;

public class CardRecordUtils {
	
	/**
	 * System name of the document type; getRegType and createDoc compare against it and build
	 * documents of this type.
	 */
	private static final String docType = "STAT_CARDRECORD";

	/**
	 * Collects one CertInfo per organisation across every generate, createInfo and addCertInfo
	 * call on this instance; nothing clears it, so calling twice adds rows twice in setTableData.
	 */
	private List<CertInfo> certInfoList = new ArrayList<CertInfo>();
	/**
	 * Parsed or generated card shared between the generate methods, parseFile, createInfo and
	 * createDoc; createInfo needs it set first.
	 */
	private StatCardrecord statCardrecord;
	private static final String SYSTEM_STORE = "System";	
	private static final String FILE_STORE = "File";
	private static final String ATTR_DEFAULT_STORE = "MY";
	/**
	 * Filled only by readCertList, which replaces both lists on each call; they stay null before
	 * the first call.
	 */
	private ArrayList<SignKeyLevel> signKeyLevelList;
	private ArrayList<CryptoKey> cryptoKeyList;
	/**
	 * Static cache of the abonent settings file, loaded lazily by initStatCardrecordProperty on
	 * first use by any static lookup.
	 */
	private static StatCardrecordProperty statCardrecordProperty;
	
	/**
	 * The only three TYPEREG values getRegType accepts; any other value makes it return null.
	 */
	public static final String OPERATOR_TYPE = "оператор";
	public static final String TOGS_TYPE = "органФСГС";
	public static final String RESP_TYPE = "респондент";
	
	public static final String FORM_FIELD_TOGS = "TOGSNAME";
	public static final String FORM_FIELD_TYPEREG = "TYPEREG";
	
	public static final String FORM_TABLE_NAME = "certs";
	public static final String COLUMN_NAME_CERT = "CERT_ID";
	public static final String COLUMN_NAME_CERT_NAME = "CERT_NAME";	
	public static final String COLUMN_NAME_IS_CRYPT_CERT = "ForCrypt";
	
	/**
	 * Получить таблицу с информацие о сертификата РегИнф в заданном контенте JE-формы
	 * @param content - контент проверяемой JE-формы
	 * @return таблица с информацие о сертификата РегИнф
	 */
	public static IDocTable getRegInfCertTable(DocContent content){
		// A null content gives a null table, which getRegInfTableKeys treats as an empty table.
		if(content == null) return null;
		return content.getTable(FORM_TABLE_NAME);
	}
	
	/**
	 * Получить тип регистрации РегИнф для заданного контента JE-формы
	 * @param dc - контент проверяемой JE-формы
	 * @return тип регистрации РегИнф
	 */
    public static String getRegType(DocContent dc){
    	if(dc == null) return null;
    	// Delegates to the Doc overload through the content's owning document.
    	return getRegType(dc.getOwnedDoc());
    }
	
    /**
     * Получить тип регистрации для заданного документа JE
     * @param regInfDoc  документ JE
     * @return тип регистрации
     */
	public static String getRegType(Doc regInfDoc){
		if(regInfDoc == null) return null;
		//документ не относится к РегИнф
		if(!regInfDoc.getType().getSystemName().equals(docType)) return null;
		//отсутствует поле "Тип регистрации"
		if(regInfDoc.getField(FORM_FIELD_TYPEREG) == null) return null;
		//значение поля "Тип регистрации" не удовлетворяет условиям
		String regType = regInfDoc.getField(FORM_FIELD_TYPEREG).getValue();
		// Case-sensitive comparison, unlike getOrgSystemName, which compares TYPEREG ignoring
		// case.
		if(!regType.equals(TOGS_TYPE) 
				&& !regType.equals(RESP_TYPE)
				&& !regType.equals(OPERATOR_TYPE)) return null;
		return regType; 
	}
	
	/**
	 * Получить список сертификатов шифрования в таблице с информацие о сертификата РегИнф
	 * @param content - контент проверяемой JE-формы
	 * @return список сертификатов шифрования
	 */
	public static List<CryptoKey> getRegInfTableCryptoKeys(DocContent content){
		List<CryptoKey> cryptoKeys = new ArrayList<CryptoKey>();
		// The cast holds because getRegInfTableKeys pairs true only with keys taken from the
		// crypto manager.
		for(Map.Entry<Boolean, AbstractKey> entry : getRegInfTableKeys(content)) {
			if(entry.getKey()) cryptoKeys.add((CryptoKey)entry.getValue());
		}
		return cryptoKeys;
	}
	
	/**
	 * Получить список сертификатов подписи в таблице с информацие о сертификата РегИнф
	 * @param content - контент проверяемой JE-формы
	 * @return список сертификатов подписи
	 */
	public static List<SignKey> getRegInfTableSignKeys(DocContent content){
		List<SignKey> cryptoKeys = new ArrayList<SignKey>();
		for(Map.Entry<Boolean, AbstractKey> entry : getRegInfTableKeys(content)) {
			// Entries marked false come from the sign manager, so the cast to SignKey matches how
			// getRegInfTableKeys built them.
			if(!entry.getKey()) cryptoKeys.add((SignKey)entry.getValue());
		}
		return cryptoKeys;
	}
	
	/**
	 * Получить список всех ключей в таблице с информацие о сертификата РегИнф
	 * @param content - контент проверяемой JE-формы
	 * @return список всех ключей (Boolean=true ключ является сертификатом шифрования, Boolean=false ключ является сертификатом подписи)
	 */
	public static List<Map.Entry<Boolean, AbstractKey>> getRegInfTableKeys(DocContent content){
		List<Map.Entry<Boolean, AbstractKey>> keyMap = new ArrayList<Map.Entry<Boolean, AbstractKey>>();
		KeyStore keyStore;
		try{
			// If the MSCertKeyStore type cannot be obtained or loaded, the error is logged and an
			// empty list is returned without reading the table.
			keyStore = KeyStore.getInstance("MSCertKeyStore");
			keyStore.load(null);
		}catch (Exception ex){
			Log.error(ex.toString(), ex);
			return keyMap;
		}
		//таблица с информацией о сертификата РегИнф
		IDocTable iDocTable = CardRecordUtils.getRegInfCertTable(content);
		if(iDocTable == null) return keyMap;
		AbstractKey key = null;
		//пробежим по всей таблице
		Iterator iterator = iDocTable.getRows();
		while (iterator.hasNext()) {
			ITableRow iTableRow = (ITableRow)iterator.next();
			String certId = (String)iTableRow.getValue(COLUMN_NAME_CERT);
			// Rows with no certificate reference are skipped, so the result can be shorter than
			// the table.
			if(certId == null || certId.isEmpty()) continue;
			Boolean isCryptoCert = (Boolean)iTableRow.getValue(COLUMN_NAME_IS_CRYPT_CERT);
			// A missing ForCrypt flag counts as a signature certificate.
			if(isCryptoCert == null) isCryptoCert = false;
			try{
				//получим ключ 
				if(isCryptoCert) key = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(certId);
				else key = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(certId);
			}catch (SQLException e){
				Log.error(e.toString());
				continue;
			}
			//сертификаты шифрования
			if(isCryptoCert) keyMap.add(new AbstractMap.SimpleEntry<Boolean, AbstractKey>(true, key));
			//сертификаты подписи
			else keyMap.add(new AbstractMap.SimpleEntry<Boolean, AbstractKey>(false, key));
		}
		return keyMap;
	}
	
	
	/**
	 * Создает xml файл карточки сертификатов с открытыми ключами (Используется без проверки ключей)
	 * @param org - Источник сертификатов
	 * @param content - контент РегИнф
	 * @return - файл формата xml(cardrecord)
	 * @throws Exception
	 */
	public File generateCardRecordFileWithoutKeyCheck(Org org, DocContent content) throws Exception {
		BASE64Encoder encoder = new BASE64Encoder();
		// Temporary file named after cardRecord.xml, deleted when the JVM exits; callers must use
		// it before then.
		File file = File.createTempFile("cardRecord.xml", null);
		file.deleteOnExit();
		statCardrecord = new StatCardrecord();
		statCardrecord.setCreateDate(new TagValue(ExchangeUtil.ATTR_DATE_TIME_XML.format(new Date())));
		SubjectStatCardrecordList subjectStatCardrecordList = new SubjectStatCardrecordList();
		// Single-subject card for the given organisation, built from the keys already listed in
		// the RegInf table, with no validity check.
		CertInfo certInfo = new CertInfo(org.getSystemName(), org.getName(), true);
		SubjectStatCardrecord subjectStatCardrecord = new SubjectStatCardrecord();
		subjectStatCardrecord.setSubjectID(org.getSystemName());
		subjectStatCardrecord.setSubjectName(org.getName());
		subjectStatCardrecord.setSubjectType(ExchangeUtil.getOrgTypeBySystemName(org.getSystemName()));
		subjectStatCardrecord.setActiv("true");
		// Each key adds its reference and name to certInfo and sets the subject's Base64
		// certificate from the key's X.509 encoding.
		for(CryptoKey cryptoKey : getRegInfTableCryptoKeys(content)) {
			X509Certificate x509Certificate = (X509Certificate) new KeyManager().extractCertificate(cryptoKey);
			certInfo.addKeyInfo(cryptoKey.getPublicKeyRef(), cryptoKey.getName());
			certInfo.setActiv(true);
			subjectStatCardrecord.setCertBASE64(new TagCharArrayValue(encoder.encode(x509Certificate.getEncoded())));
		}
		// keyInfo is created only by the first addKeyInfo, so a null map means the table had no
		// crypto keys; the organisation is then left out and the saved card has an empty subject
		// list.
		if (certInfo.getKeyInfo() != null) {
			certInfoList.add(certInfo);
			subjectStatCardrecordList.addSubjectStatCardrecord(subjectStatCardrecord);
		}
		statCardrecord.setSubjectStatCardrecordList(subjectStatCardrecordList);
		XMLPersistence.save(statCardrecord, file.getAbsolutePath(), "UTF-8");
		return file;
	}
	/**
	 * Создает xml файл карточки сертификатов с открытыми ключами
	 * @param orgList - список источников сертификатов 
	 * @return файл формата xml(cardrecord)
	 * @throws Exception
	 */
	public File generateCardRecordFile(List<Org> orgList) throws Exception {
		BASE64Encoder encoder = new BASE64Encoder();
		File file = File.createTempFile("cardRecord.xml", null);
		file.deleteOnExit();
		statCardrecord = new StatCardrecord();
		statCardrecord.setCreateDate(new TagValue(ExchangeUtil.ATTR_DATE_TIME_XML.format(new Date())));
		SubjectStatCardrecordList subjectStatCardrecordList = new SubjectStatCardrecordList();
		// One subject per organisation, filled from that organisation's crypto keys in the crypto
		// manager.
		for (Org org : orgList) {
			boolean isAddCert = false;
			CertInfo certInfo = new CertInfo(org.getSystemName(), org.getName(), true);
			SubjectStatCardrecord subjectStatCardrecord = new SubjectStatCardrecord();
			subjectStatCardrecord.setSubjectID(org.getSystemName());
			subjectStatCardrecord.setSubjectName(org.getName());
			subjectStatCardrecord.setSubjectType(ExchangeUtil.getOrgTypeBySystemName(org.getSystemName()));
			subjectStatCardrecord.setActiv("true");
			for (CryptoKey cryptoKey : Session.getCoreManager().getCryptoManager().getCryptoKeyList(org)) {
				try {
					// A key that fails validation for the current date shows a warning dialog and
					// is skipped; the dialog appears once per rejected key.
					cryptoKey.getInfo().validate(new Date());
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(UITools.getActiveWindow(), "Отсутствуют либо невалидные ключи подписи и шифрования оператора.", "Внимание", JOptionPane.WARNING_MESSAGE);
					continue;
				}
				try{
					X509Certificate x509Certificate =
						(X509Certificate) new KeyManager().extractCertificate(cryptoKey);
					certInfo.addKeyInfo(cryptoKey.getPublicKeyRef(), cryptoKey.getName());
					certInfo.setActiv(true);
					subjectStatCardrecord.setCertBASE64(new TagCharArrayValue(encoder.encode(x509Certificate.getEncoded())));
					isAddCert = true;
				} catch (Exception e) {
					Log.error(e.toString(), e);
				}
			}
			// An organisation with no usable key aborts the whole card, although certInfoList
			// keeps the entries already added for earlier organisations.
			if (!isAddCert) throw new Exception("У организации \""	+ org.getName() + "\" ( " + org.getSystemName() + " ) отутствуют действующие ключи");
			certInfoList.add(certInfo);
			subjectStatCardrecordList.addSubjectStatCardrecord(subjectStatCardrecord);
		}
		statCardrecord.setSubjectStatCardrecordList(subjectStatCardrecordList);
		XMLPersistence.save(statCardrecord, file.getAbsolutePath(), "UTF-8");
		return file;
	}
	/**
	 * Создает xml файл карточки сертификатов ТОГС на основе заданной карточки
	 * @param is - поток с карточкой сертификатов в формате xml(cardrecord)
	 * @return файл формата xml(cardrecord) либо null, если в карточке нет ТОГС
	 * @throws Exception
	 */
	public File generateCardRecordFile(InputStream is) throws Exception {
		
		File file = null;

		// A separate instance parses the input, so this instance's certInfoList holds only the
		// TOGS subjects collected below.
		CardRecordUtils cardRecordUtils = new CardRecordUtils();
		
		cardRecordUtils.parseFile(is);
		
		statCardrecord = cardRecordUtils.getStatCardrecord();
		
		// Both variables refer to the same parsed object, so replacing the subject list on
		// statCardrecordNew also changes what statCardrecord holds when it is saved.
		StatCardrecord statCardrecordNew = cardRecordUtils.getStatCardrecord();
		
		statCardrecordNew.setCreateDate(new TagValue(ExchangeUtil.ATTR_DATE_TIME_XML.format(new Date())));
		SubjectStatCardrecordList subjectStatCardrecordList = new SubjectStatCardrecordList();
		
		boolean isAddTogs = false;
		
		// The loop runs over the parsed list obtained before the replacement, so each original
		// subject is still visited.
		for(SubjectStatCardrecord subjectStatCardrecord :statCardrecord.getSubjectStatCardrecordList().getSubjectStatCardrecord()){
			// Only subjects whose type equals the TOGS organisation type, ignoring case, are
			// copied and recorded; others are dropped from the new card.
			if(subjectStatCardrecord.getSubjectType().equalsIgnoreCase(ExchangeUtil.TOGS_ORG_TYPE)){
				CertInfo certInfo = new CertInfo(
						subjectStatCardrecord.getSubjectID(), 
						subjectStatCardrecord.getSubjectName(),
						subjectStatCardrecord.getActiv().equalsIgnoreCase("true") );
				subjectStatCardrecordList.addSubjectStatCardrecord(subjectStatCardrecord);
					for(TagCharArrayValue certBASE64 : subjectStatCardrecord.getCertBASE64()){
						MSCertificate msCert = getMSCertificate(certBASE64);
						certInfo.addKeyInfo(msCert.getID(), msCert.getSubjectName());
					}
				certInfoList.add(certInfo);
				isAddTogs = true;
			}
		}
		statCardrecordNew.setSubjectStatCardrecordList(subjectStatCardrecordList);
		if(isAddTogs){
			// This temporary file is not marked deleteOnExit, unlike the other generated cards,
			// and is created only when at least one TOGS subject was found.
			file = File.createTempFile("cardRecord.xml", null);
			XMLPersistence.save(statCardrecord, file.getAbsolutePath(), "UTF-8");
		}
		return file;
	}
	
	/**
	 * Rebuilds certInfoList from the loaded statCardrecord, one CertInfo per subject; with
	 * isRegisterCertToStore each certificate is also written to every file store.
	 */
	public void createInfo(boolean isRegisterCertToStore) throws IOException{
		for(SubjectStatCardrecord subjectStatCardrecord :statCardrecord.getSubjectStatCardrecordList().getSubjectStatCardrecord()){// по субъектам
			CertInfo certInfo = new CertInfo(
					subjectStatCardrecord.getSubjectID(), 
					subjectStatCardrecord.getSubjectName(),
					subjectStatCardrecord.getActiv().equalsIgnoreCase("true") );
			for(TagCharArrayValue certBASE64 : subjectStatCardrecord.getCertBASE64()){// по сертификатам
				MSCertificate msCert = getMSCertificate(certBASE64);
				certInfo.addKeyInfo(msCert.getID(), msCert.getSubjectName());
				// Any subject with at least one certificate ends up active, whatever its Activ
				// attribute said.
				certInfo.setActiv(true);
				if(isRegisterCertToStore) registerCertToFileStore(msCert);
			}
			certInfoList.add(certInfo);
		}
	}
	
	public void registerCertToFileStore(MSCertificate cert){
		// Open stores are closed first, before each configured store is opened again for writing.
		MSCertificateStore.closeStores();
		
		List<StoreConfig> storeConfigList = MSCertificateStoreHack.getStoreConfig();
		for(StoreConfig storeConfig : storeConfigList){
			// Only configurations of type File are written; others, such as System, are ignored
			// here.
			if(storeConfig.getStoreType().equals(FILE_STORE)){
				MSCertificateStore msStore = null;
				try{
					msStore = 
						MSCertificateStore.openFileStore(null, new File(storeConfig.getStoreName()), false, false);
					msStore.addOrReplaceCertificate(cert);
				}finally{
					// Commit and close run even when addOrReplaceCertificate throws, and the
					// exception then propagates.
					if( msStore != null ){
						msStore.commit();
						msStore.close();
					}
				}
			}
		}
	}
	
	public void registerCertToStore(MSCertificate cert) {
		
		MSCertificateStore msStore = null;
		try {					
				MSCertificateStore.closeStores();
				
				// Store type and name come from JCA security properties, defaulting to the System
				// store named MY.
				String storeType = Security.getProperty("MSCAPI.CertKeyStore.Type");
				String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name");
				if( storeType == null )
					storeType = SYSTEM_STORE;
				if(storeName == null)
					storeName = ATTR_DEFAULT_STORE;
				
				if(storeType.equalsIgnoreCase(FILE_STORE))
					msStore = MSCertificateStore.openFileStore(null, new File(storeName), false, false);
				else if(storeType.equalsIgnoreCase(SYSTEM_STORE))
					msStore = MSCertificateStore.openSystemStore(null, storeName);
				else 
					throw new ProviderException("Неизвестный тип хранилища сертификатов: " + storeType);																										
																		
				msStore.addOrReplaceCertificate(cert);				
				
		} finally {
			if( msStore != null ){
				msStore.commit();
				msStore.close();
			}
		}
	}
	public Doc createDoc(File file) throws Exception{
		return createDoc(file, true);
	}
	

	/**
	 * Creates and saves a STAT_CARDRECORD document with the file attached; isDeleteFile is passed
	 * to setRemoveSource on the attachment.
	 */
	public Doc createDoc(File file, boolean isDeleteFile) throws Exception{
		DocType docTypeSTAT =DocType.getDocTypeBySystemName(docType);
		Doc newDoc = DocumentFactory.getInstance().createDocument(docTypeSTAT);
		StatDocumentProperty statDocumentProperty = StatDocumentProperty.getInstanceByJEDocType(docType);
		DocAttach docAttach = StatUtils.getDocAttach(statDocumentProperty.getAttachType());

		docAttach.setRemoveSource(isDeleteFile);
		docAttach.setDataFile(file);
		
		// File name and type of the attachment come from the STAT document type, with two fresh
		// lowercase GUIDs as its identifiers.
		StatUtils.setStatAttachParams(
				docAttach, 
				statDocumentProperty.getStatDocType()+".xml", 
				statDocumentProperty.getStatDocType(),
				GUID.createNew().plainLocase(),
				GUID.createNew().plainLocase() );
		newDoc.getContent().getAttaches().addAttach(docAttach);
		// The table is filled from certInfoList, so one of the generate methods, createInfo or
		// addCertInfo must have run first.
		setTableData(certInfoList, newDoc);

		InputStream fileIs = new FileInputStream(file);
		try{
			// The file is parsed again so that statCardrecord matches the attached file, whatever
			// this instance held before.
			parseFile(fileIs);
		}finally{
			fileIs.close();
		}
		// Header fields come only from the first subject; a card with no subjects makes get(0)
		// throw IndexOutOfBoundsException.
		setDocField(
				statCardrecord
						.getSubjectStatCardrecordList()
						.getSubjectStatCardrecord()
						.get(0),
				newDoc);
		// Replaces the TOGSNAME that setDocField set with the part of the file name between the
		// last '_' and the last '.'; a name without '_' leaves it null.
		if( newDoc.getField(FORM_FIELD_TOGS) != null )
			newDoc.getField(FORM_FIELD_TOGS)
				.setValue(getTogsNameFromRegInfoFileName(file.getName()));
		
		DocumentFactory.getInstance().saveDocument(newDoc);
		return newDoc;
	}

	public void setDocField(SubjectStatCardrecord subjectStatCardrecord, Doc doc) throws Exception{
		// Assumes SYSTEMNAME, NAME, TOGSNAME and TYPEREG all exist on the form; getField results
		// are used without null checks.
		doc.getField("SYSTEMNAME").setValue(subjectStatCardrecord.getSubjectID());
		doc.getField("NAME").setValue(subjectStatCardrecord.getSubjectName());
		doc.getField(FORM_FIELD_TOGS).setValue(subjectStatCardrecord.getSubjectName());
		doc.getField(FORM_FIELD_TYPEREG).setValue(
				getAbonentType(subjectStatCardrecord.getSubjectID()));// устанавливаем тип на основании орг. системного имени и проперти файла
	}
	
	public void setTableData(List<CertInfo> certInfoList, Doc newDoc) {
		
		// The cast assumes the certs table is a DocTable, since addRow and indexed setValue are
		// used.
		DocTable iDocTable = (DocTable)newDoc.getContent().getTable(FORM_TABLE_NAME);
		// i counts the rows added across all CertInfo entries, so indexed writes reach the new row
		// only if the table had no rows before this call.
		int i = 0;
		for(CertInfo certInfo : certInfoList){
			Map<String, String> keyInfo = certInfo.getKeyInfo();
			// A CertInfo that never received a key has null keyInfo and adds no rows.
			if(keyInfo == null) continue;
			Set<String> keySet = keyInfo.keySet();
			for(String publicKeyRef : keySet){
				iDocTable.addRow();
				iDocTable.setValue(publicKeyRef, i, COLUMN_NAME_CERT);
				iDocTable.setValue(keyInfo.get(publicKeyRef), i, COLUMN_NAME_CERT_NAME);
				// ForCrypt is filled from the CertInfo's activ flag, which the generate methods
				// and createInfo set to true for each key they add.
				iDocTable.setValue(certInfo.isActiv(), i, COLUMN_NAME_IS_CRYPT_CERT);
				i++;
			}
		}
	}
	
	public void parseFile(InputStream is) throws Exception{
		
		// Replaces statCardrecord; the caller still owns and closes the stream.
		statCardrecord = XMLPersistence.load(StatCardrecord.class, is);
		
	}

	public StatCardrecord getStatCardrecord() {
		return statCardrecord;
	}

	public void readCertList(ExchangeAgreement localOrgExchange, SubjectStatCardrecord subjectStatCardrecord) throws Exception {
		
		// Both lists are replaced on every call, so the getters return only the last subject's
		// keys.
		signKeyLevelList = new ArrayList<SignKeyLevel>();
		cryptoKeyList = new ArrayList<CryptoKey>();
		
		for (TagCharArrayValue aCertBASE64 : subjectStatCardrecord.getCertBASE64()){
			// The Activ test is per subject, so an inactive subject skips every one of its
			// certificates.
			if(!subjectStatCardrecord.getActiv().equalsIgnoreCase("true")) continue;
				MSCertificate msCert = getMSCertificate(aCertBASE64);
				SignKey signKey;
				String subjectType = subjectStatCardrecord.getSubjectType();
				// A sign key is made only when the subject has a non-empty type; its level is the
				// sign type the settings file gives for the subject's system name.
				if (subjectType != null && subjectType.length() > 0) {					
					signKey = getSignKey(msCert, localOrgExchange);
					SignLevel signLevel = Session.getCoreManager().getSignManager().getSignLevelByName(getSignLevelByOrgSystemName(subjectStatCardrecord.getSubjectID()));
					SignKeyLevel signKeyLevel = new SignKeyLevel(signKey, signLevel);														
					signKeyLevelList.add(signKeyLevel);
					try{
						// Any failure of the lookup, not only a missing key, leads to the key
						// being saved.
						Session.getCoreManager().getSignManager().getSignKeyByPublicKey(signKey.getPublicKeyRef());
					}catch(Exception ex) {
						Session.getCoreManager().save(signKey);	
					}
				}
				
				// A crypto key is made for every certificate of an active subject, whatever its
				// type.
				CryptoKey cryptoKey = getCyptoKey(msCert, localOrgExchange);							
				try{
					Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(cryptoKey.getPublicKeyRef());
					}catch (Exception ex){
						Session.getCoreManager().save(cryptoKey);
					}
				cryptoKeyList.add(cryptoKey);
				// Each processed certificate is also added to all configured file stores.
				registerCertToFileStore(msCert);
		}
	}
	
	/**
	 * Decodes the Base64 certificate into a temporary file, opens it as a certificate file store
	 * and returns its first certificate; an empty store makes get(0) throw.
	 */
	public MSCertificate getMSCertificate(
			TagCharArrayValue aCertBASE64) throws IOException
	{
		BASE64Decoder decoder = new BASE64Decoder();
		File certFile = File.createTempFile("cert", null);
		certFile.deleteOnExit();
		BufferedOutputStream os = null;
		try{
			os = new BufferedOutputStream(new FileOutputStream(certFile));
			decoder.decodeBuffer(new StringReader(aCertBASE64.getValue()), os);
		}finally{
			if(os != null){
				os.flush();
				os.close();
			}
		}
		MSCertificateStore store = MSCertificateStore.openFileStore(null, certFile, true, true);
		
		try{
			return store.getCertificateList().get(0);
		}finally{
			// The store is closed after get(0) has produced the result and before the method
			// returns.
			store.close();
		}
	}
	
	/**
	 * Returns the stored crypto key for the certificate's ID, or, when it is not found, a new
	 * unsaved key with an empty private key reference, the agreement's crypto algorithm and the
	 * certificate's validity dates.
	 */
	private CryptoKey getCyptoKey(MSCertificate cert, ExchangeAgreement localOrgExchange) throws SQLException {
		CryptoKey cryptoKey;
		try {			 			
			cryptoKey = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(cert.getID());
		}catch (EDBObjectNotFound ex) {
			cryptoKey = new CryptoKey();
			cryptoKey.setName( cert.getSubjectName() );
			cryptoKey.setPublicKeyRef( cert.getID() );
			cryptoKey.setPrivateKeyRef( "" );
			cryptoKey.setAlgorithm(localOrgExchange.getCryptoAlgorithm());
			CryptoKeyInfo keyInfo = new CryptoKeyInfo();
			keyInfo.setBeginDate(cert.getValidFromDate());
			keyInfo.setEndDate(cert.getValidToDate());
			cryptoKey.setInfo(keyInfo);
		}
		return cryptoKey;
	}

	/**
	 * Same as getCyptoKey for sign keys, except that the lookup also matches the agreement's sign
	 * algorithm name and provider.
	 */
	private SignKey getSignKey(MSCertificate cert, ExchangeAgreement localOrgExchange) throws SQLException {
		SignKey signKey;
		try {			 						
			signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(cert.getID(),
				  localOrgExchange.getSignAlgorithm().getAlgName(),
				  localOrgExchange.getSignAlgorithm().getProvider());
		}catch (EDBObjectNotFound ex) {			
			signKey = new SignKey();
			signKey.setName( cert.getSubjectName() );
			signKey.setPublicKeyRef( cert.getID() );
			signKey.setPrivateKeyRef( "" );
			signKey.setAlgorithm(localOrgExchange.getSignAlgorithm());
			CryptoKeyInfo keyInfo = new CryptoKeyInfo();
			keyInfo.setBeginDate(cert.getValidFromDate());
			keyInfo.setEndDate(cert.getValidToDate());
			signKey.setInfo(keyInfo);
		}
		return signKey;
	}

	public ArrayList<CryptoKey> getCryptoKeyList() {
		return cryptoKeyList;
	}

	public ArrayList<SignKeyLevel> getSignKeyLevelList() {
		return signKeyLevelList;
	}

	public InputStream getAttachIs(Doc doc) throws IOException, SQLException {
		
		// Returns a stream over the first attachment whose type is the cardrecord type, ignoring
		// case, or null if there is none; the caller must close it.
		for (DocAttach docAttach : doc.getContent().getAttachList()) {
			if (docAttach.getAttachType().getSystemName().equalsIgnoreCase(ExchangeUtil.DOC_ATTACH_TYPE_CARDRECORD))
				return new FileInputStream(StatUtils.getAttachDataFile(docAttach));
		}
		return null;
	}
	
	/**
	 * Добавить во внутренний список сведения о сертификате
	 * @param orgSystemName - системное имя 
	 * @param orgName - наименование субъект сертификата
	 * @param keyInfo - данные о ключе
	 * @param isActiv - активность
	 */
	public void addCertInfo(String orgSystemName, String orgName, Map<String, String> keyInfo, boolean isActiv)
	{
		CertInfo certInfo = new CertInfo(orgSystemName, orgName, isActiv);;
		// keyInfo must not be null; an empty map leaves the CertInfo with null keyInfo, which
		// setTableData skips.
		Set<String> keySet = keyInfo.keySet();
		for(String publicKeyRef : keySet){
			certInfo.addKeyInfo(publicKeyRef, keyInfo.get(publicKeyRef));
		}
		certInfoList.add(certInfo);
	}
	
	
	public List getCertInfoList() {
		return certInfoList;
	}
	
	public void setCertInfoList(List certInfoList) {
		this.certInfoList = certInfoList;
	}
	
	/**
	 * Returns the type of the first settings entry whose pattern matches the whole system name, or
	 * an empty string when none does.
	 */
	public static String getAbonentType(String systemName) throws Exception{
		
		if( statCardrecordProperty == null ){
			initStatCardrecordProperty();
		}
		
		for(AbonentStatCardrecordProperty abonentStatCardrecordProperty: 
				statCardrecordProperty.getOrgStatCardrecordProperty()){
			if(systemName.matches(abonentStatCardrecordProperty.getAbonentPattern()))
				return abonentStatCardrecordProperty.getAbonentType();
		}
		
		return "";
	}
	
	public static String getRespNameFromRegInfoFileName(String fileName){
		
		// Part before the last '_': for a_b_c.xml this gives a_b.
		if(fileName == null || fileName.isEmpty() || fileName.indexOf('_') == -1) return null;
		return fileName.substring(0, fileName.lastIndexOf('_'));
	}
	
	public static String getTogsNameFromRegInfoFileName(String fileName){
		
		if(fileName == null || fileName.isEmpty() || fileName.indexOf('_') == -1 || fileName.indexOf('.') == -1) return null;
		// Part between the last '_' and the last '.': a_b_c.xml gives c; a name whose last '.'
		// comes before its last '_' makes substring throw StringIndexOutOfBoundsException.
		return fileName.substring(fileName.lastIndexOf('_') + 1, fileName.lastIndexOf('.'));
	}
	
	/**
	 * Moves the respondent named in the file name into the abonent group named after the TOGS
	 * part, removing it from the first group found to contain it.
	 */
	public void changeRespGroup(String fileName){
			
		String togsSystemName = getTogsNameFromRegInfoFileName(fileName);
		String respSystemName = getRespNameFromRegInfoFileName(fileName);
		
		if(togsSystemName == null || togsSystemName.isEmpty() || 
				respSystemName == null || respSystemName.isEmpty()){
			return;
		}
		
		try{
			
			/* Находим абонента по системному имени из имени файла */
			ExternalOrg externalOrg = 
				Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(respSystemName);
			if(externalOrg == null) return;
			
			/* Находим группу абонентов, в которой находится абонент */
			AbonentGroup abonentGroupFromFile = null;
			List<AbonentGroup> abonentGroups = Session.getCoreManager().getOrgManager().getAbonentGroups();
			for(AbonentGroup abonentGroup : abonentGroups){
				// Stops at the first group that contains the respondent; any other group holding
				// it is left unchanged.
				if(abonentGroupFromFile != null) break;
				List<ExternalOrg> externalOrgs = Session.getCoreManager().getOrgManager().getExternalOrgs(abonentGroup);
				for(ExternalOrg externalOrgFromFile : externalOrgs){
					if(externalOrgFromFile.equals(externalOrg)){ 
						abonentGroupFromFile = abonentGroup;
						break;
					}
				}
			}

			// Runs even when that group is the target one; the respondent is then removed and
			// added back to it.
			if(abonentGroupFromFile != null) Session.getCoreManager().getOrgManager().deleteAbonent(abonentGroupFromFile, externalOrg);
			AbonentGroup abonentGroup = null;
			try{
				abonentGroup = Session.getCoreManager().getOrgManager().getAbonentGroup(togsSystemName);
			}catch (EDBObjectNotFound e) {}
			if(abonentGroup == null){
				abonentGroup = new AbonentGroup(togsSystemName);
				Session.getCoreManager().save(abonentGroup);
			}
			Session.getCoreManager().getOrgManager().addAbonent(abonentGroup, externalOrg);
			
		}catch (EDBException e) {
			Log.error(e.toString());
		}
		catch (SQLException e) {
			Log.error(e.toString());
		}
		
	}
	
	/**
	 * Like getAbonentType but returns the whole matching entry, or null when no pattern matches.
	 */
	public static AbonentStatCardrecordProperty getAbonentProperty(String systemName) throws Exception{
		
		if( statCardrecordProperty == null ){
			initStatCardrecordProperty();
		}
		
		for(AbonentStatCardrecordProperty abonentStatCardrecordProperty : 
				statCardrecordProperty.getOrgStatCardrecordProperty()){
			if(systemName.matches(abonentStatCardrecordProperty.getAbonentPattern()))
				return abonentStatCardrecordProperty;
		}
		
		return null;
	}
	
	public static StatCardrecordProperty getStatCardrecordProperty()  throws Exception{
		if( statCardrecordProperty == null ){
			initStatCardrecordProperty();
		}
		return statCardrecordProperty;
	}
	
	/**
	 * Sign type of the first entry whose pattern matches the system name, or null when none
	 * matches.
	 */
	public static String getSignLevelByOrgSystemName(String systemName)  throws Exception{
		
		if( statCardrecordProperty == null ){
			initStatCardrecordProperty();
		}
		
		for(AbonentStatCardrecordProperty abonentStatCardrecordProperty : 
			statCardrecordProperty.getOrgStatCardrecordProperty()){
			if(systemName.matches(abonentStatCardrecordProperty.getAbonentPattern()))
				return abonentStatCardrecordProperty.getSignType().getValue();
		}
		
		return null;
	}
	
	private static void initStatCardrecordProperty() throws Exception {
		// Path relative to the working directory; a missing file throws from whichever static
		// lookup first needs the settings.
		InputStream propertyIs = new FileInputStream(new File("STAT", "cardrecord.xml" ) );
		try{
			statCardrecordProperty = 
				XMLPersistence.load(
						StatCardrecordProperty.class, 
						propertyIs );
		}finally{
			propertyIs.close();
		}
	}

	/**
	 * Inner (non-static) class, so each instance belongs to a CardRecordUtils; holds one
	 * organisation and its keys.
	 */
	public class CertInfo{
		
		private String orgSystemName;
		private String orgName;
		private boolean activ;
		
		/**
		 * Public key reference mapped to key name; a repeated reference replaces the earlier name,
		 * and the map is null until the first addKeyInfo.
		 */
		private Map<String, String> keyInfo;
		
		public Map getKeyInfo() {
			return keyInfo;
		}

		public CertInfo(String orgSystemName, String orgName, boolean isActiv){
			this.orgSystemName = orgSystemName;
			this.orgName = orgName;
			activ = isActiv;
		}

		public String getOrgSystemName() {
			return orgSystemName;
		}

		public void setOrgSystemName(String orgSystemName) {
			this.orgSystemName = orgSystemName;
		}

		public String getOrgName() {
			return orgName;
		}

		public void setOrgName(String orgName) {
			this.orgName = orgName;
		}

		public void addKeyInfo(String publicKeyRef, String keyName) {
			if(keyInfo == null) keyInfo = new HashMap<String, String>();
			keyInfo.put(publicKeyRef, keyName);
		}
		
		public boolean isActiv() {
			return activ;
		}
		
		public void setActiv(boolean activ) {
			this.activ = activ;
		}
		

		
	}
	
	/**
	 * Operator registrations use the current session organisation, TOGS registrations the TOGSNAME
	 * field and all others the SYSTEMNAME field; the TYPEREG field must exist and have a value.
	 */
	public String getOrgSystemName(DocContent docContent){
		String typeReg = docContent.getField(FORM_FIELD_TYPEREG).getValue();
		if( typeReg.equalsIgnoreCase(OPERATOR_TYPE) )
			return Session.getSession().getCurrentOrg().getSystemName();
		else if( typeReg.equalsIgnoreCase(TOGS_TYPE) )
			return docContent.getField(FORM_FIELD_TOGS).getValue();
		else
			return docContent.getField("SYSTEMNAME").getValue();		
	}
}
