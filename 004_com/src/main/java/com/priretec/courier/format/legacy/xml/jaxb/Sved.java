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
    "regNumberOrg",
    "opisPach",
    "attachDescription",
    "expansion"
})
@XmlRootElement(name = "описаниеСведений")
public class Sved {

    // propOrder fixes the output order: sending time, organisation number, packet description,
    // attachment description, extensions. The first three are required; the last two may be null
    // and are then left out.
    @XmlElement(name = "датаВремяОтправки", required = true)
    protected XMLGregorianCalendar dateTimeSend;
    @XmlElement(name = "регистрационныйНомерОрганизации", required = true)
    protected String regNumberOrg;
    @XmlElement(name = "описаниеПачек", required = true)
    protected OpisPachType opisPach;
    @XmlElement(name = "описаниеПриложений")
    protected AttachDescriptionType attachDescription;
    // Declared as Object, so any content is accepted here. Its runtime type after unmarshalling
    // depends on the JAXB context, not on this class.
    @XmlElement(name = "расширения")
    protected Object expansion;

    /**
     * Gets the value of the dateTimeSend property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getDateTimeSend() {
        return dateTimeSend;
    }

    /**
     * Sets the value of the dateTimeSend property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setDateTimeSend(final XMLGregorianCalendar value) {
        this.dateTimeSend = value;
    }

    /**
     * Gets the value of the regNumberOrg property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRegNumberOrg() {
        return regNumberOrg;
    }

    /**
     * Sets the value of the regNumberOrg property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRegNumberOrg(final String value) {
        this.regNumberOrg = value;
    }

    /**
     * Gets the value of the opisPach property.
     *
     * @return possible object is
     * {@link OpisPachType }
     */
    public OpisPachType getOpisPach() {
        return opisPach;
    }

    /**
     * Sets the value of the opisPach property.
     *
     * @param value allowed object is
     *              {@link OpisPachType }
     */
    public void setOpisPach(final OpisPachType value) {
        this.opisPach = value;
    }

    /**
     * Gets the value of the attachDescription property.
     *
     * @return possible object is
     * {@link AttachDescriptionType }
     */
    public AttachDescriptionType getAttachDescription() {
        return attachDescription;
    }

    /**
     * Sets the value of the attachDescription property.
     *
     * @param value allowed object is
     *              {@link AttachDescriptionType }
     */
    public void setAttachDescription(final AttachDescriptionType value) {
        this.attachDescription = value;
    }

    /**
     * Gets the value of the expansion property.
     *
     * @return possible object is
     * {@link Object }
     */
    public Object getExpansion() {
        return expansion;
    }

    /**
     * Sets the value of the expansion property.
     *
     * @param value allowed object is
     *              {@link Object }
     */
    public void setExpansion(final Object value) {
        this.expansion = value;
    }

}
