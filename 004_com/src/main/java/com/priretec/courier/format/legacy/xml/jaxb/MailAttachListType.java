package com.priretec.courier.format.legacy.xml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for MailAttachListType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MailAttachListType", propOrder = {
        "attach"
})
@XmlRootElement(name = "списокПриложений")
public class MailAttachListType {

	// Uses the same item element name as AttachDescriptionType, but this Attach adds a required
	// "подписи" element after the file name, so the two item classes are not interchangeable.
	@XmlElement(name = "приложение")
	protected List<Attach> attach;

	/**
	 * Gets the value of the attach property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
	 * not a <CODE>set</CODE> method for the attach property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAttach().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link MailAttachListType.Attach }
	 * 
	 * 
	 */
	public List<Attach> getAttach() {
		// Created on first call, so this never returns null. An empty list writes no "приложение"
		// elements, and just reading through the getter creates the list.
		if (this.attach == null) {
			this.attach = new ArrayList<Attach>();
		}
		return this.attach;
	}

	/**
	 * <p>Java class for anonymous complex type.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	        "idDoc",
	        "fileName",
	        "signs"
	})
	public static class Attach {

		@XmlElement(name = "идентификаторДокумента", required = true)
		protected String idDoc;
		@XmlElement(name = "имяФайла", required = true)
		protected String fileName;
		// A single SignListType per item, unlike the list of them in BodyMailType.
		@XmlElement(name = "подписи", required = true)
		protected SignListType signs;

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
		 * Gets the value of the fileName property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getFileName() {
			return this.fileName;
		}

		/**
		 * Sets the value of the fileName property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setFileName(final String value) {
			this.fileName = value;
		}

		/**
		 * Gets the value of the signs property.
		 * 
		 * @return possible object is {@link SignListType }
		 * 
		 */
		public SignListType getSigns() {
			return this.signs;
		}

		/**
		 * Sets the value of the signs property.
		 * 
		 * @param value allowed object is {@link SignListType }
		 * 
		 */
		public void setSigns(final SignListType value) {
			this.signs = value;
		}

	}

}
