package com.priretec.courier.format.legacy.xml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="описание" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="расширения" type="{http://www.w3.org/2001/XMLSchema}anyType" minOccurs="0"/>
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
        "description",
        "expansion"
})
@XmlRootElement(name = "ошибка")
public class AnswerError {

	// Field access binds these fields directly. Element names must match the XML exactly. Renaming
	// the Java field does not change the element name, but propOrder must follow the rename.
	@XmlElement(name = "описание", required = true)
	protected String description;
	// Optional and typed as Object. It stays null when the element is absent, and its content is
	// not bound to any class here.
	@XmlElement(name = "расширения")
	protected Object expansion;

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDescription(final String value) {
		this.description = value;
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
