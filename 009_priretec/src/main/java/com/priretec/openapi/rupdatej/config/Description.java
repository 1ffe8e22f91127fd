/*
 * JAXB binding for a description element; field access fills the required value attribute
 * directly, so no setter exists.
 */
package com.priretec.openapi.rupdatej.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Элемент &lt;description value="..."/&gt; сценария обновления.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "description")
public class Description {

    @XmlAttribute(required = true)
    protected String value;

    public String getValue() {
        // Null until the object has been filled from a document.
        return value;
    }
}
