package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlValue;

/**
 * An element whose text is a block of text, such as a certificate in BASE64.
 */
public class TagCharArrayValue {
    private String value;

    public TagCharArrayValue() {
    }

    public TagCharArrayValue(String value) {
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
