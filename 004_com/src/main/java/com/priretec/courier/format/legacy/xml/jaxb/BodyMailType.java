package com.priretec.courier.format.legacy.xml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BodyMailType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BodyMailType", propOrder = {
        "signs",
        "idDoc"
})
public class BodyMailType {

	// Because this is a list, each SignListType is written as its own "подписи" element, and all
	// of them come before "идентификаторДокумента" as propOrder sets.
	@XmlElement(name = "подписи", required = true)
	protected List<SignListType> signs;
	@XmlElement(name = "идентификаторДокумента", required = true)
	protected String idDoc;

	/**
	 * Gets the value of the idDoc property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIdDoc() {
		return this.idDoc;
	}

	/**
	 * Sets the value of the idDoc property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setIdDoc(final String value) {
		this.idDoc = value;
	}

	/**
	 * Gets the value of the signs property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
	 * not a <CODE>set</CODE> method for the signs property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSigns().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link SignListType }
	 * 
	 * 
	 */
	public List<SignListType> getSigns() {
		// Created on first call, so the getter never returns null. An absent element and an empty
		// list read the same.
		if (this.signs == null) {
			this.signs = new ArrayList<SignListType>();
		}
		return this.signs;
	}

}
