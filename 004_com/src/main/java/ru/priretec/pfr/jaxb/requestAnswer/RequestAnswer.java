package ru.priretec.pfr.jaxb.requestAnswer;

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
 *         &lt;element ref="{}датаВремяОтправки"/>
 *         &lt;element ref="{}запросОбработанУспешно"/>
 *         &lt;element ref="{}списокПриложений"/>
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
    "sendDateTime",
    "isSuccessful",
    "attaches"
})
@XmlRootElement(name = "ответ")
public class RequestAnswer {

    // Element names are Cyrillic and must match the XML exactly. propOrder fixes the element
    // sequence as send time, success flag, attachment list. The send time maps to xs:dateTime.
    @XmlElement(name = "датаВремяОтправки", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar sendDateTime;
    // A primitive boolean cannot be null. An absent element reads as false, the same as an
    // explicit false, and the flag is always written on marshal.
    @XmlElement(name = "запросОбработанУспешно")
    protected boolean isSuccessful;
    // Required in the schema, but it stays null if the element is absent or never set.
    @XmlElement(name = "списокПриложений", required = true)
    protected Attaches attaches;

    /**
     * Gets the value of the sendDateTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getSendDateTime() {
        return sendDateTime;
    }

    /**
     * Sets the value of the sendDateTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setSendDateTime(XMLGregorianCalendar value) {
        this.sendDateTime = value;
    }

    /**
     * Gets the value of the isSuccessful property.
     * 
     */
    public boolean isIsSuccessful() {
        // The getter name comes from the field name isSuccessful, which produces the doubled "Is".
        return isSuccessful;
    }

    /**
     * Sets the value of the isSuccessful property.
     * 
     */
    public void setIsSuccessful(boolean value) {
        this.isSuccessful = value;
    }

    /**
     * Gets the value of the attaches property.
     * 
     * @return
     *     possible object is
     *     {@link Attaches }
     *     
     */
    public Attaches getAttaches() {
        // Unlike the list getters, this getter does not create an object and may return null.
        return attaches;
    }

    /**
     * Sets the value of the attaches property.
     * 
     * @param value
     *     allowed object is
     *     {@link Attaches }
     *     
     */
    public void setAttaches(Attaches value) {
        this.attaches = value;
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
     *         &lt;element name="приложение" maxOccurs="unbounded" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;sequence>
     *                   &lt;element ref="{}идентификаторДокумента"/>
     *                   &lt;element ref="{}имяФайла"/>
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
    @XmlType(name = "", propOrder = {
        "attach"
    })
    public static class Attaches {

        // Zero or more приложение elements. An answer with no attachments still needs the wrapping
        // список element.
        @XmlElement(name = "приложение")
        protected List<Attach> attach;

        /**
         * Gets the value of the attach property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the attach property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getAttach().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Attach }
         * 
         * 
         */
        public List<Attach> getAttach() {
            // Created lazily, so this getter never returns null. An empty list marshals to an
            // empty wrapper element.
            if (attach == null) {
                attach = new ArrayList<Attach>();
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
         *         &lt;element ref="{}идентификаторДокумента"/>
         *         &lt;element ref="{}имяФайла"/>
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
            "docID",
            "fileName"
        })
        public static class Attach {

            // Both strings are required and are written in the order docID, then fileName.
            @XmlElement(name = "идентификаторДокумента", required = true)
            protected String docID;
            @XmlElement(name = "имяФайла", required = true)
            protected String fileName;

            /**
             * Gets the value of the docID property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDocID() {
                // Returns null if the element was absent or never set. Schema validation is what
                // rejects that case.
                return docID;
            }

            /**
             * Sets the value of the docID property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDocID(String value) {
                this.docID = value;
            }

            /**
             * Gets the value of the fileName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getFileName() {
                return fileName;
            }

            /**
             * Sets the value of the fileName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setFileName(String value) {
                this.fileName = value;
            }

        }

    }

}
