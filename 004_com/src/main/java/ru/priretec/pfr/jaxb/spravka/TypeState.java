package ru.priretec.pfr.jaxb.spravka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ТипСостояние complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ТипСостояние">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}взносы"/>
 *         &lt;element ref="{}пени"/>
 *         &lt;element ref="{}штрафы"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ТипСостояние", propOrder = {
    "contributions",
    "penalties",
    "fines"
})
public class TypeState {

    // All three elements use TypeStatus, so each is an int amount plus a required status
    // attribute. Their order is fixed as contributions, penalties, fines.
    @XmlElement(name = "взносы", required = true)
    protected TypeStatus contributions;
    // Same type and rules as contributions, written second.
    @XmlElement(name = "пени", required = true)
    protected TypeStatus penalties;
    // Same type and rules as contributions, written last.
    @XmlElement(name = "штрафы", required = true)
    protected TypeStatus fines;

    /**
     * Gets the value of the contributions property.
     * 
     * @return
     *     possible object is
     *     {@link TypeStatus }
     *     
     */
    public TypeStatus getContributions() {
        // May return null if the element was absent or never set.
        return contributions;
    }

    /**
     * Sets the value of the contributions property.
     * 
     * @param value
     *     allowed object is
     *     {@link TypeStatus }
     *     
     */
    public void setContributions(TypeStatus value) {
        this.contributions = value;
    }

    /**
     * Gets the value of the penalties property.
     * 
     * @return
     *     possible object is
     *     {@link TypeStatus }
     *     
     */
    public TypeStatus getPenalties() {
        return penalties;
    }

    /**
     * Sets the value of the penalties property.
     * 
     * @param value
     *     allowed object is
     *     {@link TypeStatus }
     *     
     */
    public void setPenalties(TypeStatus value) {
        this.penalties = value;
    }

    /**
     * Gets the value of the fines property.
     * 
     * @return
     *     possible object is
     *     {@link TypeStatus }
     *     
     */
    public TypeStatus getFines() {
        return fines;
    }

    /**
     * Sets the value of the fines property.
     * 
     * @param value
     *     allowed object is
     *     {@link TypeStatus }
     *     
     */
    public void setFines(TypeStatus value) {
        this.fines = value;
    }

}
