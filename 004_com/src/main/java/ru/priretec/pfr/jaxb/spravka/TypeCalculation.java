package ru.priretec.pfr.jaxb.spravka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ТипРасчет complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ТипРасчет">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Наименование"/>
 *         &lt;element ref="{}КБК"/>
 *         &lt;element ref="{}состояние"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ТипРасчет", propOrder = {
    "name",
    "kbk",
    "state"
})
public class TypeCalculation {

    // Named schema type ТипРасчет. The elements name, kbk and state are required and written in
    // that order.
    @XmlElement(name = "Наименование", required = true)
    protected String name;
    // Holds a TypeKBK object that is written as the КБК element.
    @XmlElement(name = "КБК", required = true)
    protected TypeKBK kbk;
    // The state groups three TypeStatus values, and each pairs an int with a status string.
    @XmlElement(name = "состояние", required = true)
    protected TypeState state;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the kbk property.
     * 
     * @return
     *     possible object is
     *     {@link TypeKBK }
     *     
     */
    public TypeKBK getKbk() {
        // Returns null when the element is absent or unset.
        return kbk;
    }

    /**
     * Sets the value of the kbk property.
     * 
     * @param value
     *     allowed object is
     *     {@link TypeKBK }
     *     
     */
    public void setKbk(TypeKBK value) {
        this.kbk = value;
    }

    /**
     * Gets the value of the state property.
     * 
     * @return
     *     possible object is
     *     {@link TypeState }
     *     
     */
    public TypeState getState() {
        // Returns the stored reference itself, so changes made through it affect this calculation.
        return state;
    }

    /**
     * Sets the value of the state property.
     * 
     * @param value
     *     allowed object is
     *     {@link TypeState }
     *     
     */
    public void setState(TypeState value) {
        this.state = value;
    }

}
