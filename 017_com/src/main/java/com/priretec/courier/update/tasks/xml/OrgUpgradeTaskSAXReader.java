/*
 * Rebuilds OrgProperty objects from organization XML as a SAX handler. startElement creates a
 * fresh OrgProperty on each localOrg or externalOrg tag. It then fills that object from the
 * access, abonent-group, addSign and dictionary tags that follow. endElement appends the object to
 * the list when the organization tag closes. Tag names match regardless of case, and getOrgList
 * returns the organizations in document order after parsing.
 */
package com.priretec.courier.update.tasks.xml;

import com.priretec.courier.update.tasks.OrgProperty;
import com.priretec.courier.update.tasks.SignProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class OrgUpgradeTaskSAXReader extends DefaultHandler
	implements OrgUpgradeTaskTags{

	// The organization being filled; nested tags write into it, so they must appear after an
	// organization's start tag.
	private OrgProperty orgProp;
	// Name from the most recent addDict tag; every later fields tag is filed under it until
	// another addDict replaces it.
	private String dictName;
	// Only ever grows, so reusing one reader for two documents returns the organizations of both.
	private List orgList=new ArrayList();
	private String absolutePath;
	
	
	/**
	 * @param absolutePath
	 */
	public OrgUpgradeTaskSAXReader(String absolutePath) {
		super();
		this.absolutePath = absolutePath;
	}

	/* (non-Javadoc)
	 * Событие парсинга начало тэга 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String name, Attributes atrib) throws SAXException {
		String name_=name.toLowerCase();
		super.startElement(uri, localName, name, atrib);
		
		if((TAG_LOCAL_ORG).equalsIgnoreCase(name_)||(TAG_EXTERNAL_ORG).equalsIgnoreCase(name_)) {
			orgProp=new OrgProperty(); 
			orgProp.setReplaceOrg(atrib.getValue(ATTR_REPLACE_ORG));
			orgProp.setOrgSystemName(atrib.getValue(ATTR_ORG_SYSTEM_NAME));
			orgProp.setOrgName(atrib.getValue(ATTR_ORG_NAME));
			orgProp.setExchangeAgreement(atrib.getValue(ATTR_EXCH_AGREMENT));
			// Of the isWebClient value below, only the exact lowercase text "true" gives true;
			// "TRUE" or "1" reads as false.
			orgProp.setLocalOrg((TAG_LOCAL_ORG).equalsIgnoreCase(name_)?true:false);
			//Проверка на пустую строку (пустая строка - установка в false)
			if((atrib.getValue(ATTR_IS_WEB_CLIENT)==null)||(atrib.getValue(ATTR_IS_WEB_CLIENT).length()==0)) orgProp.setWebClient(false);
			else orgProp.setWebClient(atrib.getValue(ATTR_IS_WEB_CLIENT).equals("true")?true:false);
			// Email is read only for external organizations, matching the driver, which writes it
			// only there.
			if(!orgProp.isLocalOrg()) orgProp.setEmail(atrib.getValue(ATTR_EMAIL));
		}
	
		// Folder and user access are kept only for a local organization; on an external one these
		// tags are ignored.
		if((TAG_ORG_FOLDER_ACCESS).equalsIgnoreCase(name_)&&orgProp.isLocalOrg()) 
			orgProp.setUsersGroupName(atrib.getValue(ATTR_GROUP_NAME));
		
		if((TAG_ORG_USER_ACCESS).equalsIgnoreCase(name_)&&orgProp.isLocalOrg())
			orgProp.setUsersSystemName(atrib.getValue(ATTR_USER_NAME));
		
		if((TAG_ABONENT_GROUP).equalsIgnoreCase(name_))
			orgProp.setAbonentGroupName(atrib.getValue(ATTR_ABONENT_GROUP_NAME));
		
		if((TAG_ADD_SIGN).equalsIgnoreCase(name_)) {
			SignProperty sgnProp=new SignProperty();
			sgnProp.setType(atrib.getValue(ATTR_SIGN_TYPE));
			// The file name is resolved under the directory given to the constructor, so "a.cer"
			// with base "/upd" becomes /upd/a.cer.
			sgnProp.setCertFile(new File(absolutePath,atrib.getValue(ATTR_CERT_FILE)));
			sgnProp.setCrypto(atrib.getValue(ATTR_IS_CRYPTO).equals("true")?true:false);
			// Users apply only to keys of local organizations; for external ones the attribute is
			// ignored.
			if(orgProp.isLocalOrg())  sgnProp.setUsers(atrib.getValue(ATTR_USERS));
			orgProp.addSign(sgnProp);
		}
		
		if((TAG_ADD_DICT).equalsIgnoreCase(name_)) 
			dictName=atrib.getValue(ATTR_DICT);
		
		if((TAG_FIELDS).equalsIgnoreCase(name_))
			orgProp.setDicts(dictName, atrib.getValue(ATTR_NAME_DICT_FIELD), atrib.getValue(ATTR_VALUE_DICT_FIELD));
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		String name_=name.toLowerCase();
		super.endElement(uri, localName, name);
		
		// An organization enters the list only when its closing tag is seen, after all its nested
		// tags have been applied.
		if((TAG_LOCAL_ORG).equalsIgnoreCase(name_)||(TAG_EXTERNAL_ORG).equalsIgnoreCase(name_))  
			orgList.add(orgProp);

	}

	@Override
	public void characters(char[] buf, int offset, int len)
			throws SAXException {
		super.characters(buf, offset, len);
		
	}

	/**
	 * @return the orgList
	 */
	public List getOrgList() {
		return orgList;
	}
	
}
