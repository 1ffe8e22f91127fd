/*
 * JAXB binding for the signature of a checked document, bound by field, so all four values are
 * written as attributes of the element that holds it.
 */
package com.priretec.courier.process.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Подпись проверенного документа: верна ли она, ключ, сертификат и уровень подписи.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SignType {
	/**
	 * Primitive, so isValid is always present, false unless set; the string attributes are omitted
	 * while null.
	 */
	@XmlAttribute(name = "isValid")
	protected boolean isValid;
	@XmlAttribute(name = "description")
	protected String description;
	@XmlAttribute(name = "certID")
	protected String certID;
	@XmlAttribute(name = "role")
	protected String role;

	public void setIsValid(boolean isValid) {
		this.isValid = isValid;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCertID(String certID) {
		this.certID = certID;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
