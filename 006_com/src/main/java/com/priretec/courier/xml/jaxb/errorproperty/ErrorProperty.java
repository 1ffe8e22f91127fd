package com.priretec.courier.xml.jaxb.errorproperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}searchStrings"/>
 *         &lt;element ref="{}shortErrorMessage"/>
 *         &lt;element ref="{}changeErrorMessage" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="createErrorPacket" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="icon" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="class" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "searchStrings",
        "shortErrorMessage",
        "changeErrorMessage"
})
@XmlRootElement(name = "errorProperty")
public class ErrorProperty {

    // With FIELD access JAXB reads and writes these fields directly, bypassing the setters.
    // Elements are written in propOrder: searchStrings, shortErrorMessage, changeErrorMessage.
    @XmlElement(required = true)
    protected SearchStrings searchStrings;
    @XmlElement(required = true)
    protected String shortErrorMessage;
    // Optional element (minOccurs 0); it stays null when absent.
    protected String changeErrorMessage;
    // Primitive boolean, so a missing attribute reads as false. JAXB does not enforce
    // required=true unless a schema is set on the unmarshaller.
    @XmlAttribute(required = true)
    protected boolean createErrorPacket;
    @XmlAttribute(required = true)
    protected String icon;
    // Mapped to the XML attribute "class", which cannot be a Java field name because it is a
    // keyword.
    @XmlAttribute(name = "class", required = true)
    protected String clazz;

    /**
     * Gets the value of the searchStrings property.
     *
     * @return possible object is
     * {@link SearchStrings }
     */
    public SearchStrings getSearchStrings() {
        return searchStrings;
    }

    /**
     * Sets the value of the searchStrings property.
     *
     * @param value allowed object is
     *              {@link SearchStrings }
     */
    public void setSearchStrings(SearchStrings value) {
        this.searchStrings = value;
    }

    /**
     * Gets the value of the shortErrorMessage property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getShortErrorMessage() {
        return shortErrorMessage;
    }

    /**
     * Sets the value of the shortErrorMessage property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setShortErrorMessage(String value) {
        this.shortErrorMessage = value;
    }

    /**
     * Gets the value of the changeErrorMessage property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getChangeErrorMessage() {
        return changeErrorMessage;
    }

    /**
     * Sets the value of the changeErrorMessage property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setChangeErrorMessage(String value) {
        this.changeErrorMessage = value;
    }

    /**
     * Gets the value of the createErrorPacket property.
     */
    public boolean isCreateErrorPacket() {
        return createErrorPacket;
    }

    /**
     * Sets the value of the createErrorPacket property.
     */
    public void setCreateErrorPacket(boolean value) {
        this.createErrorPacket = value;
    }

    /**
     * Gets the value of the icon property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Sets the value of the icon property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIcon(String value) {
        this.icon = value;
    }

    /**
     * Gets the value of the clazz property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getClazz() {
        return clazz;
    }

    /**
     * Sets the value of the clazz property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setClazz(String value) {
        this.clazz = value;
    }

}
