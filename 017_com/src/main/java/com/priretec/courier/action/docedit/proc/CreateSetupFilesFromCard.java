/*
 * Builds a setup folder for one organization from a document card. It clears old .cer files from
 * the folder, exports certificates from the default MSCAPI store into it, and writes an XML
 * property file that describes three organizations. processCreateFiles sets the shared docContent
 * and fullPach fields. getOrgsProperts then adds the card's local organization, the external
 * organization named on the card and the session's current organization, in that order. Each of
 * those steps writes certificate files as a side effect, so the folder path must be set before any
 * property getter is called directly.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.proc.utils.CertPropertyObject;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.update.tasks.jaxb.OrgProperty;
import com.priretec.courier.update.tasks.jaxb.OrgPropertyFile;
import com.priretec.courier.update.tasks.jaxb.PropertyTag;
import com.priretec.courier.update.tasks.jaxb.SignProp;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.MsgBox;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class CreateSetupFilesFromCard extends CreateSetupFiles {
	
	/**
	 * Base folder for the per-organization folders; getPath appends the card's local system name
	 * to it.
	 */
	private String PATCH = "Clients"; 
	private String FILE_NAME = "add_pfr.xml";
	/**
	 * Target folder, set by invoke and processCreateFiles. createCerFile and the stored
	 * certificate file names resolve against it, so it must be set before getOrgsProperts runs.
	 */
	private String fullPach;
	/**
	 * Card being processed. Every card-field lookup reads it, so invoke or processCreateFiles must
	 * store it first; it is null until then.
	 */
	private DocContent docContent;
	private String DEFAULT_EXCHANGE_AGREMENT = "PFR";

	//Поля из карточки о своей организации
	private String LOCAL_ORG_SYSTEMNAME_FIELD = "SYSTEMNAME_S";
	/**
	 * Copied once when the object is built, so it keeps the default field name even after init
	 * reassigns LOCAL_ORG_SYSTEMNAME_FIELD.
	 */
	public String SYSTEMNAME_FIELD = LOCAL_ORG_SYSTEMNAME_FIELD; 
	private String LOCAL_ORG_NAME_FIELD = "NAME_S";
	public String ORG_NAME_FIELD = LOCAL_ORG_NAME_FIELD;
	private String LOCAL_ORG_REPLACE_ORG_NAME = "000-000-000000";
	private String LOCAL_ORG_ABONENT_GROUP_NAME = "Регистратор";
	/**
	 * Semicolon-separated; getPropertyTagList turns each part into one tag.
	 */
	private String LOCAL_ORG_USER_GROUP_NAME = "Администраторы программы;Пользователи программы";
	private String LOCAL_ORG_USER_SYSTEM_NAME = "admin;oper";
	private String LOCAL_ORG_SIGN_ACCESS_USERS = "admin;oper";
	private String LOCAL_ORG_MSCAPI_Type = "System";
	private String LOCAL_ORG_MSCAPI_Name = "MY";

	
	//Поля из карточки о внешней организации
	private String EXT_ORG_SYSTEMNAME_FIELD = "SYSTEMNAME_U";
	public String UPR_SYSTEMNAME_FIELD = EXT_ORG_SYSTEMNAME_FIELD; 
	public String UPR_NAME_FIELD = "NAME_U";
	private String EXT_ORG_REPLACE_ORG_NAME = "000-000-00";
	private String EXT_ABONENT_GROUP_NAME = "";
	private String EXT_RECEPIENT_GROUP_NAME = "Список рассылки для Пенсионного фонда";
	private String EXT_ORG_MSCAPI_Type = "System";
	private String EXT_ORG_MSCAPI_Name = "AddressBook";
	
	//Поля о своей организации (текущая организация сессии)
	private String SOS_ORG_REPLACE_ORG_NAME = "";
	private String SOS_ABONENT_GROUP_NAME = "Регистратор";
	private String SOS_RECEPIENT_GROUP_NAME = "Список рассылки для Регистратора";
	
	public String CERTS_TABLE_NAME = "certs";
	
	public String TYPE_REG_FIELD = "TYPEREG";
	
	/**
	 * Overwrites each listed setting from the element's attribute of the same name, so the
	 * defaults above hold only until init runs. The MSCAPI, SOS, table-name and public field-name
	 * settings are not read here.
	 */
	public void init(Element xnode) {
		super.init(xnode);
		PATCH = xnode.getAttribute("PATCH");
		FILE_NAME = xnode.getAttribute("FILE_NAME");
		DEFAULT_EXCHANGE_AGREMENT = xnode.getAttribute("DEFAULT_EXCHANGE_AGREMENT");
		LOCAL_ORG_SYSTEMNAME_FIELD = xnode.getAttribute("LOCAL_ORG_SYSTEMNAME_FIELD");
		LOCAL_ORG_NAME_FIELD = xnode.getAttribute("LOCAL_ORG_NAME_FIELD");
		LOCAL_ORG_REPLACE_ORG_NAME = xnode.getAttribute("LOCAL_ORG_REPLACE_ORG_NAME");
		LOCAL_ORG_USER_GROUP_NAME = xnode.getAttribute("LOCAL_ORG_USER_GROUP_NAME");
		LOCAL_ORG_USER_SYSTEM_NAME = xnode.getAttribute("LOCAL_ORG_USER_SYSTEM_NAME");
		LOCAL_ORG_ABONENT_GROUP_NAME = xnode.getAttribute("LOCAL_ORG_ABONENT_GROUP_NAME");
		LOCAL_ORG_SIGN_ACCESS_USERS = xnode.getAttribute("LOCAL_ORG_SIGN_ACCESS_USERS");
		EXT_ORG_SYSTEMNAME_FIELD = xnode.getAttribute("EXT_ORG_SYSTEMNAME_FIELD");
		EXT_ABONENT_GROUP_NAME =  xnode.getAttribute("EXT_ABONENT_GROUP_NAME");
		EXT_RECEPIENT_GROUP_NAME = xnode.getAttribute("EXT_RECEPIENT_GROUP_NAME");
		EXT_ORG_REPLACE_ORG_NAME = xnode.getAttribute("EXT_ORG_REPLACE_ORG_NAME");
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		docContent = dc;
		// Runs only for one exact TYPEREG value; a null or any other value does nothing.
		if (dc.getField("TYPEREG").getValue()!=null  && dc.getField("TYPEREG").getValue().equals("Регистрация Страхователя")) {
			fullPach = getPath(dc);
			processCreateFiles();
		}
	}
	/**
	 * Reuses the card stored by an earlier invoke or processCreateFiles call.
	 */
	public void processCreateFiles() {
			processCreateFiles(docContent);
	}

	
	/**
	 * Returns true only after the XML file is saved. It returns false if building the properties
	 * failed, which getOrgsProperts has already reported, or if an exception occurs here, which is
	 * reported with a message.
	 */
	public boolean processCreateFiles(DocContent dc){
		docContent = dc;
		fullPach = getPath(dc);
		try {
			File file;
			File folder = new File(fullPach);
			
			// Only .cer files are deleted, so certificates exported on an earlier run do not
			// remain beside the new ones; other files stay.
			if(folder.exists()){
				for (File oneFile : folder.listFiles()) {
					if(oneFile.getName().endsWith(".cer")){
						oneFile.delete();
					}
				}
			}
			
	        file = new File(fullPach, FILE_NAME);
			OrgPropertyFile orgPropertiFile = getOrgsProperts();
			if (orgPropertiFile == null)
				return false;
			// The property file is written in Windows-1251 encoding.
			XMLPersistence.save(orgPropertiFile, file.getAbsolutePath(), "Windows-1251");
			return true;
        }
        catch (Exception e) {
        	MsgBox.showErrorMessage("Ошибка получения свойств организаций: ", e);
			return false;
        }
		
	}
	

	/**
	 * Errors are shown, not thrown, and null is then returned.
	 */
	public OrgPropertyFile getOrgsProperts() {
		// Organizations are added in a fixed order: the local card org, the external org, then the
		// session's current org.
		OrgPropertyFile orgPropertiFile = new OrgPropertyFile();
		
		try {
			//Получаем свойства локальной организации
			orgPropertiFile.addOrg(getLocalOrgProperty());  
			//Получаем свойства и сертификаты внешней организации
			Org org = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(docContent.getField(EXT_ORG_SYSTEMNAME_FIELD).getValue());
			// Abonent group tags come from the NAME_U card value split on semicolons, and
			// recipient group tags come from EXT_RECEPIENT_GROUP_NAME.
			OrgProperty orgProperty = getExternalOrgProps(org, EXT_ORG_REPLACE_ORG_NAME, getPropertyTagList(docContent.getField("NAME_U").getValue()), getPropertyTagList(EXT_RECEPIENT_GROUP_NAME)); 
			orgPropertiFile.addOrg(orgProperty);
			// The session's current organization is written as a non-local entry using the SOS
			// group settings.
			LocalOrg registrator = Session.getSession().getCurrentOrg();
			orgPropertiFile.addOrg(getExternalOrgProps(registrator, SOS_ORG_REPLACE_ORG_NAME, getPropertyTagList(SOS_ABONENT_GROUP_NAME), getPropertyTagList(SOS_RECEPIENT_GROUP_NAME)));
		} 
		catch (Exception e) {
			MsgBox.showErrorMessage("Ошибка получения свойств организаций: ", e);
			return null;
		}
		return orgPropertiFile;
	}

	/**
	 * Builds the local entry from card fields and init settings only. It then attaches the card's
	 * certificates through addSigns, which also writes their .cer files.
	 */
	public OrgProperty getLocalOrgProperty() throws Exception {
		OrgProperty orgProperty = new OrgProperty();
		orgProperty.setLocalOrg (true);
		orgProperty.setReplaceOrg(LOCAL_ORG_REPLACE_ORG_NAME);
		orgProperty.setOrgSystemName(docContent.getField(LOCAL_ORG_SYSTEMNAME_FIELD).getValue());
		orgProperty.setName(getLocalOrgName());
		orgProperty.setExchangeAgreement(DEFAULT_EXCHANGE_AGREMENT);
		orgProperty.setOrgFolderAccess(getPropertyTagList(LOCAL_ORG_USER_GROUP_NAME));
		orgProperty.setOrgUserAccess(getPropertyTagList(LOCAL_ORG_USER_SYSTEM_NAME));
		// Abonent groups combine the configured group with the card's NAME_U value; for example,
		// "A" and "B" give the tags A and B.
		orgProperty.setAbonentGroup(getPropertyTagList(LOCAL_ORG_ABONENT_GROUP_NAME+";"+docContent.getField("NAME_U").getValue()));
		orgProperty.setLocalOrg (true);

		addSigns(orgProperty);		
		
		return orgProperty;
	}

	/**
	 * Splits on semicolons. StringTokenizer skips empty parts, so "admin;;oper" gives two tags and
	 * "" gives an empty list; a null value throws NullPointerException.
	 */
	public List<PropertyTag> getPropertyTagList(String value) {
		List<PropertyTag> propertyTagList = new ArrayList<PropertyTag>();
		StringTokenizer st = new StringTokenizer(value, ";");
		while(st.hasMoreTokens()){
			propertyTagList.add(new PropertyTag(st.nextElement().toString()));
		}
		return propertyTagList;
	}
	
	
	
	/**
	 * Each certificate becomes one SignProp and one .cer file named by its serial number. The
	 * property stores only the file name, not the folder.
	 */
	public void addSigns(OrgProperty orgProps) throws Exception {
		List<CertPropertyObject> certs = getCertsLocalOrg();
		
		for (CertPropertyObject certPropertyObject : certs) {
			String certFileName = certPropertyObject.getMsCert().getSerialNumber()+".cer";
			createCerFile(certPropertyObject.getMsCert(), certFileName);
			
			SignProp signProp = new SignProp();
			// Crypto is set only when the certificate's active flag is the string "true".
			signProp.setCrypto(certPropertyObject.getCertActiv().equals("true"));
			signProp.setType(certPropertyObject.getSignLeavel());
			signProp.setCertFile(new File(fullPach, certFileName).getName());
			signProp.setUserAccess(getPropertyTagList(LOCAL_ORG_SIGN_ACCESS_USERS));
			
			orgProps.addSign(signProp);
		}
	}
	
	/**
	 * Matches the card's certs table against the default certificate store by ID and returns one
	 * CertPropertyObject per ID found.
	 */
	public List getCertsLocalOrg() throws Exception {
		List certList = new ArrayList();
		Map signKeyRefList = new HashMap();
		List cryptoKeyRefList = new ArrayList();

		IDocTable certs = docContent.getTable("certs");
		Iterator iterator = certs.getRows();
		while (iterator.hasNext()) {
			ITableRow row = (ITableRow) iterator.next();
			// Every row is treated as a signing key with the same fixed level string, whatever the
			// row holds.
			signKeyRefList.put(row.getValue("CertID").toString(),"руководитель");
			// Rows whose ForCrypt is true are also listed as encryption keys; a null ForCrypt
			// counts as false.
			if (row.getValue("ForCrypt")!=null && (Boolean)row.getValue("ForCrypt"))
				cryptoKeyRefList.add(row.getValue("CertID").toString());
		}
		
		MSCertificateStore courierStore = MSCertificateStore.openDefaultStore();
		
		List courierCertList = courierStore.getCertificateList();
		
		List addCerts = new ArrayList();
		int count = 0;
		// A certificate found in both lists is added by the first branch with its level and active
		// flag, and the second branch only updates that same object. A certificate found only in
		// the crypto list is added with no level.
		for (Iterator it = courierCertList.iterator(); it.hasNext();) {
			MSCertificate cert = (MSCertificate)it.next();
			CertPropertyObject certProperty = new CertPropertyObject();
			
			String certID = cert.getID();
			
			if (signKeyRefList.containsKey(certID)) {
				certProperty.setMSCert(cert);
				certProperty.setSignLeavel((String)signKeyRefList.get(certID));
				if (cryptoKeyRefList.contains(certID))
					certProperty.setCertActiv("true");
				// Guards against the store listing the same ID twice; the first match wins.
				if (!addCerts.contains(certID)){
					certList.add(certProperty);
					addCerts.add(certID);
					count++;
				}
			} 
			if (cryptoKeyRefList.contains(certID)) {
				certProperty.setMSCert(cert);
				certProperty.setCertActiv("true");
				if (!addCerts.contains(certID)){
					certList.add(certProperty);
					addCerts.add(certID);
					count++;
				}
			}
		}
		// A referenced ID missing from the store is reported but is not fatal; the returned list
		// still holds the certificates that were found.
		if (!addCerts.containsAll(signKeyRefList.keySet()) || !addCerts.containsAll(cryptoKeyRefList))
			MsgBox.showErrorMessage("Отсутствует один из сертификатов клиента", null);
        return certList;
	}
	
	/**
	 * Writes the certificate's encoded form to fullPach/friendlyName, replacing any existing file.
	 */
	public void createCerFile(MSCertificate msCert, String friendlyName) throws IOException, CertificateEncodingException{
		File certFile = new File(fullPach, friendlyName);
		
		// mkdirs also creates a directory at the file's own path. The delete below removes that
		// empty directory, or an older file, and leaves the parent folders in place for the output
		// stream.
		certFile.mkdirs();
		
		if(certFile.exists()){
			certFile.delete();
		}
		
		FileOutputStream fos = new FileOutputStream(certFile);

		try{
			fos.write(msCert.getJCACertificate().getEncoded());
		}finally {
			fos.close();
		}
	}
	/**
	 * Used both for the card's external org and for the session's current org; both are marked
	 * non-local.
	 */
	public OrgProperty getExternalOrgProps(Org externalOrg, String replaceOrg, List<PropertyTag> extAbonentGroupTagName, List<PropertyTag> extRecepientGroupTagName) throws Exception {
		OrgProperty externalOrgProps = new OrgProperty();
		externalOrgProps.setLocalOrg(false);
		externalOrgProps.setReplaceOrg(replaceOrg);
		externalOrgProps.setOrgSystemName(externalOrg.getSystemName());
		externalOrgProps.setName(externalOrg.getName());
		externalOrgProps.setExchangeAgreement(DEFAULT_EXCHANGE_AGREMENT);
		externalOrgProps.setAbonentGroup(extAbonentGroupTagName);
		externalOrgProps.setRecepientGroup(extRecepientGroupTagName);
		externalOrgProps.setLocalOrg(false);
		
		addExtrnalOrgSigns(externalOrgProps, externalOrg);
		
		return externalOrgProps;
	}
	
	/**
	 * Works like addSigns but adds no user-access tags.
	 */
	public void addExtrnalOrgSigns(OrgProperty orgProps, Org externalOrg) throws Exception {

		List<CertPropertyObject> certs = getCertsExternalOrg(externalOrg);
		
		for (CertPropertyObject certPropertyObject : certs) {
			String certFileName = certPropertyObject.getMsCert().getSerialNumber()+".cer";
			createCerFile(certPropertyObject.getMsCert(), certFileName);
			
			SignProp signProp = new SignProp();
			signProp.setCrypto(certPropertyObject.getCertActiv().equals("true"));
			signProp.setType(certPropertyObject.getSignLeavel());
			signProp.setCertFile(new File(fullPach, certFileName).getName());
			
			orgProps.addSign(signProp);
		}
	}

	/**
	 * Sign levels come from the sign manager and encryption keys from the crypto manager. Both are
	 * keyed by public key reference, which is compared with each store certificate's ID.
	 */
	public List<CertPropertyObject> getCertsExternalOrg(Org org) throws Exception {
		List<CertPropertyObject> certList = new ArrayList<CertPropertyObject>();
		Map<String, String> signKeyRefList = new HashMap<String, String>();
		List<String> cryptoKeyRefList = new ArrayList<String>();

		List<SignKeyLevel> sk_list = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
		for (SignKeyLevel skLevel : sk_list) {
			// If a key reference appears twice, the level read last is kept.
			signKeyRefList.put(skLevel.getKey().getPublicKeyRef(), skLevel.getLevel().getName());
		}
		
		List<CryptoKey> ck_list = Session.getCoreManager().getCryptoManager().getCryptoKeyList(org);
		for (CryptoKey cryptoKey : ck_list) {
			cryptoKeyRefList.add(cryptoKey.getPublicKeyRef());
		}
		
		
		
		MSCertificateStore courierStore = MSCertificateStore.openDefaultStore();
		List<MSCertificate> courierCertList = courierStore.getCertificateList();
		
		List<String> addCerts = new ArrayList<String>();
		int count = 0;
		for (MSCertificate cert : courierCertList) {
			CertPropertyObject certProperty = new CertPropertyObject();
			
			String certID = cert.getID();

			if (signKeyRefList.containsKey(certID)) {
				certProperty.setMSCert(cert);
				certProperty.setSignLeavel(signKeyRefList.get(certID));
				if (cryptoKeyRefList.contains(certID))
					certProperty.setCertActiv("true");
				if (!addCerts.contains(certID)){
					certList.add(certProperty);
					addCerts.add(certID);
					count++;
				}
			} 
			if (cryptoKeyRefList.contains(certID)) {
				certProperty.setMSCert(cert);
				certProperty.setCertActiv("true");
				if (!addCerts.contains(certID)){
					certList.add(certProperty);
					addCerts.add(certID);
					count++;
				}
			}
		}
		// Missing certificates are only reported, as in getCertsLocalOrg.
		if (!addCerts.containsAll(signKeyRefList.keySet()) || !addCerts.containsAll(cryptoKeyRefList))
			MsgBox.showErrorMessage("Отсутствует один из сертификатов клиента", null);
        return certList;
	}
	
	
	
	public String getLocalOrgName(){
		return docContent.getField(LOCAL_ORG_NAME_FIELD).getValue();
	}
	
	/**
	 * For example, PATCH "Clients" and the system name "ORG1" give "Clients/ORG1".
	 */
	public String getPath(DocContent dc){
		return PATCH+"/"+dc.getField(LOCAL_ORG_SYSTEMNAME_FIELD).getValue();
	}

}
