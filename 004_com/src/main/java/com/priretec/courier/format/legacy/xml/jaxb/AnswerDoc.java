package com.priretec.courier.format.legacy.xml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for AnswerDoc complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnswerDoc", propOrder = {
        "dateTimeIn",
        "regNumberOrg",
        "opisPach",
        "attachDescription",
        "expansion"
})
@XmlRootElement(name = "подтверждениеПолучения")
public class AnswerDoc {

	// The root element name is shared with MailAnswer, so the XML alone does not choose between
	// the two classes; the JAXB context used to read it decides. Without a schema, required = true
	// does not reject a missing element, and the field is then left null.
	@XmlElement(name = "датаВремяПолучения", required = true)
	protected XMLGregorianCalendar dateTimeIn;
	// Field access is used, so JAXB binds the fields directly and the getters and setters play no
	// part in the mapping. Each propOrder entry must match a field name, so a rename has to change
	// both.
	@XmlElement(name = "регистрационныйНомерОрганизации", required = true)
	protected String regNumberOrg;
	@XmlElement(name = "описаниеПачек", required = true)
	protected OpisPachType opisPach;
	// Not required, so this is null when the element is absent.
	@XmlElement(name = "описаниеПриложений")
	protected AttachDescriptionType attachDescription;
	// Typed as Object, so its content is not bound to any class here.
	@XmlElement(name = "расширения")
	protected Object expansion;

	/**
	 * Gets the value of the dateTimeIn property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDateTimeIn() {
		return dateTimeIn;
	}

	/**
	 * Sets the value of the dateTimeIn property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDateTimeIn(final XMLGregorianCalendar value) {
		this.dateTimeIn = value;
	}

	/**
	 * Gets the value of the regNumberOrg property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRegNumberOrg() {
		return regNumberOrg;
	}

	/**
	 * Sets the value of the regNumberOrg property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setRegNumberOrg(final String value) {
		this.regNumberOrg = value;
	}

	/**
	 * Gets the value of the opisPach property.
	 * 
	 * @return possible object is {@link OpisPachType }
	 * 
	 */
	public OpisPachType getOpisPach() {
		return opisPach;
	}

	/**
	 * Sets the value of the opisPach property.
	 * 
	 * @param value allowed object is {@link OpisPachType }
	 * 
	 */
	public void setOpisPach(final OpisPachType value) {
		this.opisPach = value;
	}

	/**
	 * Gets the value of the attachDescription property.
	 * 
	 * @return possible object is {@link AttachDescriptionType }
	 * 
	 */
	public AttachDescriptionType getAttachDescription() {
		return attachDescription;
	}

	/**
	 * Sets the value of the attachDescription property.
	 * 
	 * @param value allowed object is {@link AttachDescriptionType }
	 * 
	 */
	public void setAttachDescription(final AttachDescriptionType value) {
		this.attachDescription = value;
	}

	/**
	 * Gets the value of the expansion property.
	 * 
	 * @return possible object is {@link Object }
	 * 
	 */
	public Object getExpansion() {
		return expansion;
	}

	/**
	 * Sets the value of the expansion property.
	 * 
	 * @param value allowed object is {@link Object }
	 * 
	 */
	public void setExpansion(final Object value) {
		this.expansion = value;
	}

}
