/*
 * One JAXB class that maps the organisation's name, ИНН and КПП from XML attributes of the same
 * Russian names, with field access and getters only.
 */
package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.namespace.QName;

/**
 * Сведения о юридическом лице в доверенности: наименование, ИНН и КПП.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SvJurLitso {
	/**
	 * Filled only by unmarshalling, because the class has no setters; an attribute missing from
	 * the XML leaves the field null.
	 */
	@XmlAttribute(name = "НаимОрг")
	protected String naimOrg;
	@XmlAttribute(name = "ИННЮЛ")
	protected String innjul;
	@XmlAttribute(name = "КПП")
	protected String kpp;
	/**
	 * Collects any attribute not mapped above, keyed by its qualified name, so that unknown
	 * attributes are kept rather than dropped during unmarshalling.
	 */
	@XmlAnyAttribute
	protected Map<QName, String> otherAttributes = new HashMap<QName, String>();

	public String getNaimOrg() {
		return naimOrg;
	}

	public String getInnjul() {
		return innjul;
	}

	public String getKpp() {
		return kpp;
	}
}
