package com.priretec.courier.format.legacy.xml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dateTimeSend",
    "protocolValidate",
    "answerDoc",
    "attachDescription",
    "expansion"
})
@XmlRootElement(name = "протокол")
public class Protocol {

    // This is a root element, so a Protocol can be marshalled or unmarshalled on its own without
    // wrapping.
    @XmlElement(name = "датаВремяОтправки", required = true)
    protected XMLGregorianCalendar dateTimeSend;
    // A primitive boolean is never null, so this element is always written. A fresh Protocol
    // marshals it as false. If the element is absent on input, the field keeps its default of
    // false.
    @XmlElement(name = "являетсяПоложительным")
    protected boolean protocolValidate;
    // Required, but a null value is simply left out on marshal without schema validation.
    @XmlElement(name = "подтверждениеПолучения", required = true)
    protected AnswerDoc answerDoc;
    @XmlElement(name = "описаниеПриложений", required = true)
    protected AttachDescriptionType attachDescription;
    // Expansion is optional and untyped. Null writes no element.
    @XmlElement(name = "расширения")
    protected Object expansion;

    /**
     * Gets the value of the dateTimeSend property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getDateTimeSend() {
        return dateTimeSend;
    }

    /**
     * Sets the value of the dateTimeSend property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setDateTimeSend(XMLGregorianCalendar value) {
        this.dateTimeSend = value;
    }

    /**
     * Gets the value of the protocolValidate property.
     * 
     */
    public boolean isProtocolValidate() {
        // Returns false both when the input said false and when the element was missing.
        return protocolValidate;
    }

    /**
     * Sets the value of the protocolValidate property.
     * 
     */
    public void setProtocolValidate(boolean value) {
        this.protocolValidate = value;
    }

    /**
     * Gets the value of the answerDoc property.
     * 
     * @return
     *     possible object is
     *     {@link AnswerDoc }
     *     
     */
    public AnswerDoc getAnswerDoc() {
        return answerDoc;
    }

    /**
     * Sets the value of the answerDoc property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnswerDoc }
     *     
     */
    public void setAnswerDoc(AnswerDoc value) {
        this.answerDoc = value;
    }

    /**
     * Gets the value of the attachDescription property.
     * 
     * @return
     *     possible object is
     *     {@link AttachDescriptionType }
     *     
     */
    public AttachDescriptionType getAttachDescription() {
        return attachDescription;
    }

    /**
     * Sets the value of the attachDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link AttachDescriptionType }
     *     
     */
    public void setAttachDescription(AttachDescriptionType value) {
        this.attachDescription = value;
    }

    /**
     * Gets the value of the expansion property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getExpansion() {
        return expansion;
    }

    /**
     * Sets the value of the expansion property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setExpansion(Object value) {
        this.expansion = value;
    }

}
