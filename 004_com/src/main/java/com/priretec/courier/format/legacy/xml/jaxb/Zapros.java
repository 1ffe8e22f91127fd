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
    "upfrCode",
    "orgSysName",
    "answerCode",
    "date",
    "period"
})
@XmlRootElement(name = "запрос")
public class Zapros {

    // Children of запрос are written in propOrder order. The orgSysName field holds the
    // регистрационныйНомерПлательщика element.
    @XmlElement(name = "кодУПФР", required = true)
    protected String upfrCode;
    @XmlElement(name = "регистрационныйНомерПлательщика", required = true)
    protected String orgSysName;
    // Because this is a primitive byte it is never null. It is always written, reads as 0 when the
    // element is absent, and only holds values from -128 to 127.
    @XmlElement(name = "кодОтвета")
    protected byte answerCode;
    @XmlElement(name = "наДату", required = true)
    protected XMLGregorianCalendar date;
    // Optional: when null, the период element is omitted. When present, both of its bounds are
    // required.
    @XmlElement(name = "период")
    protected Period period;

    /**
     * Gets the value of the upfrCode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUpfrCode() {
        return upfrCode;
    }

    /**
     * Sets the value of the upfrCode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUpfrCode(final String value) {
        this.upfrCode = value;
    }

    /**
     * Gets the value of the orgSysName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getOrgSysName() {
        return orgSysName;
    }

    /**
     * Sets the value of the orgSysName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setOrgSysName(final String value) {
        this.orgSysName = value;
    }

    /**
     * Gets the value of the answerCode property.
     */
    public byte getAnswerCode() {
        return answerCode;
    }

    /**
     * Sets the value of the answerCode property.
     */
    public void setAnswerCode(final byte value) {
        this.answerCode = value;
    }

    /**
     * Gets the value of the date property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setDate(final XMLGregorianCalendar value) {
        this.date = value;
    }

    /**
     * Gets the value of the period property.
     *
     * @return possible object is
     * {@link Period }
     */
    public Period getPeriod() {
        return period;
    }

    /**
     * Sets the value of the period property.
     *
     * @param value allowed object is
     *              {@link Period }
     */
    public void setPeriod(final Period value) {
        this.period = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "dateBegin",
        "dateEnd"
    })
    public static class Period {

        // Begin and end are stored exactly as set or parsed. This class does not enforce that
        // begin comes before end.
        @XmlElement(name = "начало", required = true)
        protected XMLGregorianCalendar dateBegin;
        @XmlElement(name = "окончание", required = true)
        protected XMLGregorianCalendar dateEnd;

        /**
         * Gets the value of the dateBegin property.
         *
         * @return possible object is
         * {@link XMLGregorianCalendar }
         */
        public XMLGregorianCalendar getDateBegin() {
            return dateBegin;
        }

        /**
         * Sets the value of the dateBegin property.
         *
         * @param value allowed object is
         *              {@link XMLGregorianCalendar }
         */
        public void setDateBegin(final XMLGregorianCalendar value) {
            this.dateBegin = value;
        }

        /**
         * Gets the value of the dateEnd property.
         *
         * @return possible object is
         * {@link XMLGregorianCalendar }
         */
        public XMLGregorianCalendar getDateEnd() {
            return dateEnd;
        }

        /**
         * Sets the value of the dateEnd property.
         *
         * @param value allowed object is
         *              {@link XMLGregorianCalendar }
         */
        public void setDateEnd(final XMLGregorianCalendar value) {
            this.dateEnd = value;
        }

    }

}
