/*
 * Read-side JAXB type for a person's full name. Each part is an attribute of the ФИО element,
 * filled by unmarshalling and exposed only through getters, and a missing attribute reads as null.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Фамилия, имя и отчество (элемент ФИО).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FIOType {
	@XmlAttribute(name = "Фамилия")
	protected String familia;
	@XmlAttribute(name = "Имя")
	protected String imya;
	@XmlAttribute(name = "Отчество")
	protected String otchestvo;

	public String getFamilia() {
		return familia;
	}

	public String getImya() {
		return imya;
	}

	public String getOtchestvo() {
		return otchestvo;
	}
}
