/*
 * JAXB root element packet for a packet check result, bound by field. Name, check date and
 * validity are written as attributes, the error text as an errorinfo element, and the org and doc
 * entries as repeated elements. Callers set the single values through the setters and fill the two
 * lists through the getters, which return the live lists.
 */
package com.priretec.courier.process.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Результат проверки пакета документов НБО (CheckNBOPacket, вложение result.xml): имя пакета, дата
 * проверки, признак корректности, описание ошибок комплектности, организация и проверенные документы.
 */
@XmlRootElement(name = "packet")
@XmlAccessorType(XmlAccessType.FIELD)
public class PacketType {
	@XmlAttribute(name = "name")
	protected String name;
	@XmlAttribute(name = "checkDate")
	protected String checkDate;
	/**
	 * Primitive, so the isValid attribute is always written, false unless set.
	 */
	@XmlAttribute(name = "isValid")
	protected boolean isValid;
	@XmlElement(name = "errorinfo")
	protected String errorinfo;
	@XmlElement(name = "org")
	protected List<OrgType> org = new ArrayList<OrgType>();
	@XmlElement(name = "doc")
	protected List<DocType> doc = new ArrayList<DocType>();

	public void setName(String name) {
		this.name = name;
	}

	public void setCheckDate(String checkDate) {
		this.checkDate = checkDate;
	}

	public void setIsValid(boolean isValid) {
		this.isValid = isValid;
	}

	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}

	public List<OrgType> getOrg() {
		return org;
	}

	public List<DocType> getDoc() {
		return doc;
	}
}
