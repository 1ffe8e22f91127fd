package com.priretec.courier.xml.jaxb.errorproperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element ref="{}errorProperty" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "errorProperty"
})
@XmlRootElement(name = "errorPropertys")
public class ErrorPropertys {

    // required=true matters only for schema generation; an empty list writes no errorProperty
    // elements, matching minOccurs 0.
    @XmlElement(required = true)
    protected List<ErrorProperty> errorProperty;

    /**
     * Gets the value of the errorProperty property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getErrorProperty().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ErrorProperty }
     */
    public List<ErrorProperty> getErrorProperty() {
        // Created lazily so callers never get null. This is the live list, and with no setter,
        // items are added through it and are marshalled from it.
        if (errorProperty == null) {
            errorProperty = new ArrayList<ErrorProperty>();
        }
        return this.errorProperty;
    }

}
