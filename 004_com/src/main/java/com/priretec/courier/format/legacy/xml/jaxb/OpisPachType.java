package com.priretec.courier.format.legacy.xml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OpisPachType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OpisPachType", propOrder = {
    "pach"
})
public class OpisPachType {

    // The list is marked required, but an empty list writes no element at all. Only schema
    // validation would report that.
    @XmlElement(name = "пачка", required = true)
    protected List<Pach> pach;

    /**
     * Gets the value of the pach property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the pach property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPach().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Pach }
     * 
     * @return
     *     The value of the pach property.
     */
    public List<Pach> getPach() {
        // The list is created on first access, so this getter never returns null. A field that is
        // still null means the list was never read or filled.
        if (pach == null) {
            pach = new ArrayList<Pach>();
        }
        // This is the live list, with no copy. Callers add, remove or reorder items here, and that
        // order is the marshalled order.
        return this.pach;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "idDoc",
        "fileName"
    })
    public static class Pach {

        // Both child elements are required. Null values are written out as missing elements, not
        // as empty ones.
        @XmlElement(name = "идентификаторДокумента", required = true)
        protected String idDoc;
        @XmlElement(name = "имяФайла", required = true)
        protected String fileName;

        /**
         * Gets the value of the idDoc property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getIdDoc() {
            return idDoc;
        }

        /**
         * Sets the value of the idDoc property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setIdDoc(String value) {
            this.idDoc = value;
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
