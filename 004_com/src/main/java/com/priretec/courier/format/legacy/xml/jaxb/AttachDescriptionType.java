package com.priretec.courier.format.legacy.xml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AttachDescriptionType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AttachDescriptionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="приложение" maxOccurs="unbounded">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="идентификаторДокумента" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                   &lt;element name="имяФайла" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttachDescriptionType", propOrder = {
        "attach"
})
public class AttachDescriptionType {

	// Each list item is written as a repeated "приложение" element, in list order. The schema
	// above asks for at least one, but nothing here enforces that, and an empty list writes none.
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
	 * Objects of the following type(s) are allowed in the list {@link AttachDescriptionType.Attach }
	 * 
	 * 
	 */
	public List<Attach> getAttach() {
		// The list is created on first call, so this getter never returns null. An absent element
		// and an empty list look the same to callers, and just reading through the getter creates
		// the list.
		if (this.attach == null) {
			this.attach = new ArrayList<Attach>();
		}
		return this.attach;
	}

	/**
	 * <p>Java class for anonymous complex type.
	 * 
	 * <p>The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="идентификаторДокумента" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *         &lt;element name="имяФайла" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	        "idDoc",
	        "fileName"
	})
	public static class Attach {

		// MailAttachListType.Attach uses the same element name but also has signatures; this item
		// holds only the two strings. Both are required by the schema, yet each stays null when
		// missing unless a schema is set.
		@XmlElement(name = "идентификаторДокумента", required = true)
		protected String idDoc;
		@XmlElement(name = "имяФайла", required = true)
		protected String fileName;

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

	}

}
