/*
 * JAXB binding for the org element: each orgul child element becomes one entry of the list.
 */
package com.priretec.courier.process.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Организация, представившая пакет.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OrgType {
	@XmlElement(name = "orgul")
	protected List<OrgulType> orgul = new ArrayList<OrgulType>();

	/**
	 * Returns the live list, so callers add entries to it directly; there is no setter.
	 */
	public List<OrgulType> getOrgul() {
		return orgul;
	}
}
