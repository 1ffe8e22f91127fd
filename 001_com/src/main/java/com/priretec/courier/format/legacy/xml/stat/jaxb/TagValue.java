/*
 * JAXB holder that maps its one string to the element's text content through @XmlValue. The
 * element gets no attributes and no child elements from this class.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlValue;

/**
 * An element whose text is a single value.
 */
public class TagValue {
    private String value;

    public TagValue() {
    }

    public TagValue(String value) {
        this.value = value;
    }

    @XmlValue
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
