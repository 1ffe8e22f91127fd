package com.priretec.courier.format.legacy.xml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dateTimeSend",
    "certificateIncome"
})
public class MailTransportInfo {

    // This class has no root element annotation. It can only be written as a child of another
    // mapped type, or wrapped in a JAXBElement.
    @XmlElement(name = "датаВремяОтправки", required = true)
    protected XMLGregorianCalendar dateTimeSend;
    // The certificate is kept as an opaque string. This class does no decoding or validation of
    // it.
    @XmlElement(name = "сертификатПолучателя", required = true)
    protected String certificateIncome;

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
     * Gets the value of the certificateIncome property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getCertificateIncome() {
        return certificateIncome;
    }

    /**
     * Sets the value of the certificateIncome property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setCertificateIncome(String value) {
        this.certificateIncome = value;
    }

}
