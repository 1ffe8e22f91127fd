package com.priretec.openapi.rupdatej.config;

import com.priretec.rupdate.pd.project.Target;
import com.priretec.rupdate.pd.task.tasks.Property;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence maxOccurs="unbounded">
 *         &lt;element ref="{}property"/>
 *         &lt;element ref="{}description"/>
 *         &lt;element ref="{}target"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" use="required" type="{}string" />
 *       &lt;attribute name="default" use="required" type="{}string" />
 *       &lt;attribute name="basedir" use="required" type="{}string" />
 *       &lt;attribute name="restart" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "property",
    "description",
    "target"
})
@XmlRootElement(name = "upgrade")
public class UpgradeConfig {

    // With FIELD access, JAXB reads and writes these fields directly and bypasses the getters, so
    // the lazy list creation below does not run during unmarshalling. Field names must match the
    // propOrder entries, so renaming one means updating propOrder.
    @XmlElement(required = true)
    protected List<Property> property;
    // Without schema validation, required=true is not enforced on reading, and an absent
    // description leaves this field null.
    @XmlElement(required = true)
    protected Description description;
    @XmlElement(required = true)
    protected List<Target> target;
    @XmlAttribute(required = true)
    protected String name;
    // "default" is a Java keyword, so the field is named _default and the XML name is given
    // explicitly.
    @XmlAttribute(name = "default", required = true)
    protected String _default;
    @XmlAttribute(required = true)
    protected String basedir;
    // This is a primitive, so an absent restart attribute reads as false.
    @XmlAttribute
    protected boolean restart;

    /**
     * Gets the value of the property property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the property property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProperty().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Property }
     * 
     * 
     */
    public List<Property> getProperty() {
        // Never returns null: when no property element was read, an empty list is created here on
        // first access and kept.
        if (property == null) {
            property = new ArrayList<Property>();
        }
        return this.property;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link Description }
     *     
     */
    public Description getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link Description }
     *     
     */
    public void setDescription(Description value) {
        this.description = value;
    }

    /**
     * Gets the value of the target property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the target property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTarget().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Target }
     * 
     * 
     */
    public List<Target> getTarget() {
        // Same lazy creation as getProperty, so callers can add targets without a null check.
        if (target == null) {
            target = new ArrayList<Target>();
        }
        return this.target;
    }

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
     * Gets the value of the default property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefault() {
        return _default;
    }

    /**
     * Sets the value of the default property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefault(String value) {
        this._default = value;
    }

    /**
     * Gets the value of the basedir property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBasedir() {
        return basedir;
    }

    /**
     * Sets the value of the basedir property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBasedir(String value) {
        this.basedir = value;
    }

    /**
     * Gets the value of the restart property.
     * 
     */
    public boolean isRestart() {
        return restart;
    }

    /**
     * Sets the value of the restart property.
     * 
     */
    public void setRestart(boolean value) {
        this.restart = value;
    }
    
}
