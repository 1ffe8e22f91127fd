package ru.priretec.pfr.jaxb.spravka;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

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
 *         &lt;element ref="{}реквизиты"/>
 *         &lt;element ref="{}информация"/>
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
    "requisites",
    "information"
})
@XmlRootElement(name = "справка")
public class HelpDoc {

    // Root element справка holds requisites followed by information. Both are required, and either
    // may still be null in Java if unset.
    @XmlElement(name = "реквизиты", required = true)
    protected Requisites requisites;
    @XmlElement(name = "информация", required = true)
    protected Information information;

    /**
     * Gets the value of the requisites property.
     * 
     * @return
     *     possible object is
     *     {@link Requisites }
     *     
     */
    public Requisites getRequisites() {
        // Returns null when the element is absent or unset. No default object is created.
        return requisites;
    }

    /**
     * Sets the value of the requisites property.
     * 
     * @param value
     *     allowed object is
     *     {@link Requisites }
     *     
     */
    public void setRequisites(Requisites value) {
        this.requisites = value;
    }

    /**
     * Gets the value of the information property.
     * 
     * @return
     *     possible object is
     *     {@link Information }
     *     
     */
    public Information getInformation() {
        return information;
    }

    /**
     * Sets the value of the information property.
     * 
     * @param value
     *     allowed object is
     *     {@link Information }
     *     
     */
    public void setInformation(Information value) {
        this.information = value;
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
     *         &lt;element ref="{}расчет" maxOccurs="unbounded"/>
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
        "calculation"
    })
    public static class Information {

        // The schema requires at least one расчет, because minOccurs defaults to 1. The list can
        // still be empty in Java; it then marshals to no расчет elements and fails validation
        // against the schema.
        @XmlElement(name = "расчет", required = true)
        protected List<TypeCalculation> calculation;

        /**
         * Gets the value of the calculation property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the calculation property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getCalculation().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link TypeCalculation }
         * 
         * 
         */
        public List<TypeCalculation> getCalculation() {
            // Created lazily, so this getter never returns null. Items are written in list order.
            if (calculation == null) {
                calculation = new ArrayList<TypeCalculation>();
            }
            return this.calculation;
        }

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
     *         &lt;element ref="{}кодУПФР"/>
     *         &lt;element ref="{}наименованиеУПФР"/>
     *         &lt;element ref="{}адресУПФР"/>
     *         &lt;element ref="{}наименованиеПлательщика"/>
     *         &lt;element ref="{}регистрационныйНомерПлательщика"/>
     *         &lt;element ref="{}адресПлательщика"/>
     *         &lt;element ref="{}ИНН"/>
     *         &lt;element ref="{}КПП"/>
     *         &lt;element ref="{}наДату"/>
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
        "codeUPFR",
        "nameUPFR",
        "addressUPFR",
        "payerName",
        "payerRegNum",
        "payerAddress",
        "inn",
        "kpp",
        "toDate"
    })
    public static class Requisites {

        // All nine elements are required and are written in propOrder sequence. inn and kpp are
        // strings, so leading zeros survive the round trip.
        @XmlElement(name = "кодУПФР", required = true)
        protected String codeUPFR;
        @XmlElement(name = "наименованиеУПФР", required = true)
        protected String nameUPFR;
        @XmlElement(name = "адресУПФР", required = true)
        protected String addressUPFR;
        @XmlElement(name = "наименованиеПлательщика", required = true)
        protected String payerName;
        @XmlElement(name = "регистрационныйНомерПлательщика", required = true)
        protected String payerRegNum;
        @XmlElement(name = "адресПлательщика", required = true)
        protected String payerAddress;
        @XmlElement(name = "ИНН", required = true)
        protected String inn;
        @XmlElement(name = "КПП", required = true)
        protected String kpp;
        // Maps to xs:date, unlike the xs:dateTime send time in RequestAnswer.
        @XmlElement(name = "наДату", required = true)
        @XmlSchemaType(name = "date")
        protected XMLGregorianCalendar toDate;

        /**
         * Gets the value of the codeUPFR property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCodeUPFR() {
            // Like every getter in Requisites, this returns the raw field and may be null. No
            // trimming or format check is applied.
            return codeUPFR;
        }

        /**
         * Sets the value of the codeUPFR property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCodeUPFR(String value) {
            this.codeUPFR = value;
        }

        /**
         * Gets the value of the nameUPFR property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNameUPFR() {
            return nameUPFR;
        }

        /**
         * Sets the value of the nameUPFR property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setNameUPFR(String value) {
            this.nameUPFR = value;
        }

        /**
         * Gets the value of the addressUPFR property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getAddressUPFR() {
            return addressUPFR;
        }

        /**
         * Sets the value of the addressUPFR property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setAddressUPFR(String value) {
            this.addressUPFR = value;
        }

        /**
         * Gets the value of the payerName property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getPayerName() {
            return payerName;
        }

        /**
         * Sets the value of the payerName property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setPayerName(String value) {
            this.payerName = value;
        }

        /**
         * Gets the value of the payerRegNum property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getPayerRegNum() {
            return payerRegNum;
        }

        /**
         * Sets the value of the payerRegNum property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setPayerRegNum(String value) {
            this.payerRegNum = value;
        }

        /**
         * Gets the value of the payerAddress property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getPayerAddress() {
            return payerAddress;
        }

        /**
         * Sets the value of the payerAddress property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setPayerAddress(String value) {
            this.payerAddress = value;
        }

        /**
         * Gets the value of the inn property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getInn() {
            return inn;
        }

        /**
         * Sets the value of the inn property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setInn(String value) {
            this.inn = value;
        }

        /**
         * Gets the value of the kpp property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getKpp() {
            return kpp;
        }

        /**
         * Sets the value of the kpp property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setKpp(String value) {
            this.kpp = value;
        }

        /**
         * Gets the value of the toDate property.
         * 
         * @return
         *     possible object is
         *     {@link XMLGregorianCalendar }
         *     
         */
        public XMLGregorianCalendar getToDate() {
            // Returns the calendar object held in the field, so changes made to it are seen by
            // this object.
            return toDate;
        }

        /**
         * Sets the value of the toDate property.
         * 
         * @param value
         *     allowed object is
         *     {@link XMLGregorianCalendar }
         *     
         */
        public void setToDate(XMLGregorianCalendar value) {
            // Stores the reference as given. A calendar with time fields set is still mapped to
            // xs:date here.
            this.toDate = value;
        }

    }

}
