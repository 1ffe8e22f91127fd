/*
 * Binds an RCRO_ROLE element whose only data is its id attribute.
 */
package com.priretec.courier.xml.jaxb.xmloid.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "RCRO_ROLE")
public class RCROROLE {
    @XmlAttribute(name = "id")
    protected String id;

    /**
     * Returns the attribute text unchanged, or null when the element had no id.
     */
    public String getId() {
        return id;
    }
}
