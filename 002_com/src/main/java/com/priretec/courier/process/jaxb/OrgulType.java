/*
 * JAXB binding for one legal-entity entry, bound by field, so the three values are written as the
 * INN, KPP and orgName attributes, and an attribute is left out while its field is null.
 */
package com.priretec.courier.process.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Организация - юридическое лицо: ИНН, КПП и наименование из декларации пакета.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OrgulType {
	@XmlAttribute(name = "INN")
	protected String inn;
	@XmlAttribute(name = "KPP")
	protected String kpp;
	@XmlAttribute(name = "orgName")
	protected String orgName;

	public void setINN(String inn) {
		this.inn = inn;
	}

	public void setKPP(String kpp) {
		this.kpp = kpp;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
}
