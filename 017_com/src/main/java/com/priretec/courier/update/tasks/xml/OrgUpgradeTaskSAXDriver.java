/*
 * Turns a list of OrgProperty objects into SAX events that form an add element with one localOrg
 * or externalOrg child per organization. generateDocument walks the list in order. For each
 * organization it opens the element with attributes from getAttribLocalOrg or
 * getAttribExternalOrg, then writes empty children for the group, user and abonent-group names and
 * one addSign per signature key, then closes the same tag. Tag and attribute names come from
 * OrgUpgradeTaskTags, the constants OrgUpgradeTaskSAXReader matches, so a written document reads
 * back into OrgProperty objects.
 */
package com.priretec.courier.update.tasks.xml;

import com.priretec.courier.update.tasks.OrgProperty;
import com.priretec.courier.update.tasks.SignProperty;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

@SuppressWarnings("rawtypes")
public class OrgUpgradeTaskSAXDriver extends AbstractSAXDriver
		implements OrgUpgradeTaskTags{

	/**
	 * Organizations to write, in output order; the cast in generateDocument throws
	 * ClassCastException for any element that is not an OrgProperty.
	 */
	private List orgsProp;
	private String fullPach;

	/**
	 * @param orgsProp
	 * @param fullPach
	 */
	public OrgUpgradeTaskSAXDriver(List orgsProp,String fullPach) {
		super();
		this.orgsProp=orgsProp;
		this.fullPach=fullPach;
	}

	/**
     * Формирование xml
     *
     */
	@Override
	protected void generateDocument() throws SAXException {
		
		// The root element carries no attributes, and its end tag is emitted only after every
		// organization element has been closed.
		Attributes attrs= new AttributesImpl();
		getContentHandler().startElement("","add",TAG_ADD,attrs);
		Iterator it=orgsProp.iterator();
		while(it.hasNext()) {
			OrgProperty oprop=(OrgProperty)it.next();
			// The same isLocalOrg test chooses the closing tag further down, so each
			// organization's start and end tags match.
			if(oprop.isLocalOrg())  
				getContentHandler().startElement("",TAG_LOCAL_ORG,TAG_LOCAL_ORG,getAttribLocalOrg(oprop));
			else 
				getContentHandler().startElement("",TAG_EXTERNAL_ORG,TAG_EXTERNAL_ORG,getAttribExternalOrg(oprop));
		
			//Строим тэг orgFolderAccess
			if(oprop.getUsersGroupName()!=null&&!oprop.getUsersGroupName().isEmpty()) {
				// Emitted only when the group name is non-null and non-empty, using its string
				// form as the groupName value; it is ended at once, so it is an empty element.
				getContentHandler().startElement("",TAG_ORG_FOLDER_ACCESS,TAG_ORG_FOLDER_ACCESS,getAtrib(oprop,ATTR_GROUP_NAME,oprop.getUsersGroupNameStr()));
				getContentHandler().endElement("",TAG_ORG_FOLDER_ACCESS,TAG_ORG_FOLDER_ACCESS);
			}
		
			//Строим тэг orgUserAccess
			if(oprop.getUsersSystemName()!=null&&!oprop.getUsersSystemName().isEmpty()) {
				// Same pattern for the user name, written as the userSystemName attribute.
				getContentHandler().startElement("",TAG_ORG_USER_ACCESS,TAG_ORG_USER_ACCESS,getAtrib(oprop,ATTR_USER_NAME, oprop.getUsersSystemNameStr()));
				getContentHandler().endElement("",TAG_ORG_USER_ACCESS,TAG_ORG_USER_ACCESS);
			}
		
			//Строим тэг abonentGroup
			if(oprop.getAbonentGroupNameStr()!=null&&!oprop.getAbonentGroupNameStr().isEmpty()) {
				// Here both the test and the value use the string form; the attribute key is the
				// text groupName, the same as in orgFolderAccess, and the element name tells them
				// apart.
				getContentHandler().startElement("",TAG_ABONENT_GROUP,TAG_ABONENT_GROUP,getAtrib(oprop,ATTR_ABONENT_GROUP_NAME,oprop.getAbonentGroupNameStr()));
				getContentHandler().endElement("",TAG_ABONENT_GROUP,TAG_ABONENT_GROUP);
			}
			
			// An organization with an empty sign list gets no addSign children, but the list
			// itself must be non-null for the iterator call.
			List signsProperty=oprop.getSignList(); 
			Iterator itSignList=signsProperty.iterator();
			while(itSignList.hasNext()) {
				SignProperty sp=(SignProperty)itSignList.next();
				getContentHandler().startElement("",TAG_ADD_SIGN,TAG_ADD_SIGN,getAtrib(sp));
				getContentHandler().endElement("",TAG_ADD_SIGN,TAG_ADD_SIGN);
			}
			
			if(oprop.isLocalOrg()) getContentHandler().endElement("",TAG_LOCAL_ORG,TAG_LOCAL_ORG);
			else getContentHandler().endElement("",TAG_EXTERNAL_ORG,TAG_EXTERNAL_ORG);
	
		}
		getContentHandler().endElement("",TAG_ADD,TAG_ADD);
	}
	
	/**
	 * Атрибуты для SignProperty
	 * @param signProperty
	 * @return
	 */
	private Attributes getAtrib(SignProperty signProperty) {
		// Attributes come out in the order type, certFile, isCrypto, user, and type and user are
		// left out when absent. Only the certificate's file name is written, and the reader
		// rebuilds the File under its own base directory. isCrypto is written as "true" or
		// "false", the exact text the reader compares against.
		Attributes attrs= new AttributesImpl();
		
		if(signProperty.getType()!=null)
			((AttributesImpl)attrs).addAttribute("",ATTR_SIGN_TYPE,ATTR_SIGN_TYPE,"CDATA",signProperty.getType());
		
		((AttributesImpl)attrs).addAttribute("",ATTR_CERT_FILE,ATTR_CERT_FILE,"CDATA",signProperty.getCertFile().getName());
		
		((AttributesImpl)attrs).addAttribute("",ATTR_IS_CRYPTO,ATTR_IS_CRYPTO,"CDATA",Boolean.toString(signProperty.isCrypto()));
		
		if(signProperty.getUsers()!=null&&!signProperty.getUsers().isEmpty())
			((AttributesImpl)attrs).addAttribute("",ATTR_USERS,ATTR_USERS,"CDATA",signProperty.getUsersStr());
		
		return attrs;
	}
	
	
	/**
	 * Атрибуты для абон. группы, групп. папки...
	 * @param oprop
	 * @param attr
	 * @param value
	 * @return
	 */
	private Attributes getAtrib(OrgProperty oprop, String attr, String value) {
		Attributes attrs= new AttributesImpl();
		((AttributesImpl)attrs).addAttribute("",attr,attr,"CDATA",value);
		return attrs;
	}
	
	/**
	 * @param oprop
	 * @return
	 */
	private AttributesImpl getAttribExternalOrg(OrgProperty oprop) {
		// Starts from the shared set and appends email, giving replaceOrg, orgSystemName, name,
		// exchangeAgreement, email in that order.
		AttributesImpl attrs =getAttribLocalOrg(oprop);
		
		attrs.addAttribute("",ATTR_EMAIL,ATTR_EMAIL,"CDATA",oprop.getEmail());
		
		return attrs;
	}

	/**
	 * @param oprop
	 * @return
	 */
	private AttributesImpl getAttribLocalOrg(OrgProperty oprop) {
		// Both organization kinds share this attribute set, and getAttribExternalOrg builds on it,
		// so an attribute common to both belongs here.
		AttributesImpl attrs =new AttributesImpl();
		attrs.addAttribute("",ATTR_REPLACE_ORG,ATTR_REPLACE_ORG,"CDATA",oprop.getReplaceOrg());
		attrs.addAttribute("",ATTR_ORG_SYSTEM_NAME,ATTR_ORG_SYSTEM_NAME,"CDATA",oprop.getOrgSystemName());
		attrs.addAttribute("",ATTR_ORG_NAME,ATTR_ORG_NAME,"CDATA",oprop.getOrgName());
		attrs.addAttribute("",ATTR_EXCH_AGREMENT,ATTR_EXCH_AGREMENT,"CDATA",oprop.getExchangeAgreement());
		return attrs;
	}
	
}
