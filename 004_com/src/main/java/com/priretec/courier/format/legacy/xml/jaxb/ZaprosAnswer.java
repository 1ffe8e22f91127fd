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
    "dateTimeIn",
    "docId"
})
@XmlRootElement(name = "подтверждениеПолучения")
public class ZaprosAnswer {

    // Both children are required and are written in this order: receipt time, then document
    // identifier.
    @XmlElement(name = "датаВремяПолучения", required = true)
    protected XMLGregorianCalendar dateTimeIn;
    @XmlElement(name = "идентификаторДокумента", required = true)
    protected String docId;

    /**
     * Gets the value of the dateTimeIn property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getDateTimeIn() {
        return dateTimeIn;
    }

    /**
     * Sets the value of the dateTimeIn property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setDateTimeIn(final XMLGregorianCalendar value) {
        this.dateTimeIn = value;
    }

    /**
     * Gets the value of the docId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDocId() {
        return docId;
    }

    /**
     * Sets the value of the docId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDocId(final String value) {
        this.docId = value;
    }

}
