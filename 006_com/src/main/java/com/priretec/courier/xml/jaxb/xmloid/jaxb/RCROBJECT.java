/*
 * Binds an RCR_OBJECT element carrying a name attribute and an optional RCRO_ROLE_LIST child.
 */
package com.priretec.courier.xml.jaxb.xmloid.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "RCR_OBJECT")
public class RCROBJECT {
    @XmlAttribute(name = "name")
    protected String name;
    @XmlElement(name = "RCRO_ROLE_LIST")
    protected RCROROLELIST rcrorolelist;

    /**
     * Creates and keeps an empty list object when the child was absent, so the result is never
     * null.
     */
    public RCROROLELIST getRCROROLELIST() {
        if (rcrorolelist == null) {
            rcrorolelist = new RCROROLELIST();
        }
        return rcrorolelist;
    }

    /**
     * Null when the name attribute is absent.
     */
    public String getName() {
        return name;
    }
}
