/*
 * JAXB record of one checked document, filled through setters. fileName and isValid are written as
 * attributes, errorinfo as an element, and each list entry as one sign element.
 */
package com.priretec.courier.process.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Проверенный документ пакета: имя файла, признак корректности, ошибки подписей и сами подписи.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DocType {
	@XmlAttribute(name = "fileName")
	protected String fileName;
	/**
	 * The field is primitive, so an unset flag is written as false.
	 */
	@XmlAttribute(name = "isValid")
	protected boolean isValid;
	/**
	 * If left null, the errorinfo element is not written.
	 */
	@XmlElement(name = "errorinfo")
	protected String errorinfo;
	@XmlElement(name = "sign")
	protected List<SignType> sign = new ArrayList<SignType>();

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setIsValid(boolean isValid) {
		this.isValid = isValid;
	}

	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}

	public List<SignType> getSign() {
		return sign;
	}
}
