/*
 * Binds the REG_CENTER_LIST root element to a list of REG_CENTER child elements, which JAXB reads
 * and writes directly through the field.
 */
package com.priretec.courier.xml.jaxb.xmloid.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "regcenter" })
@XmlRootElement(name = "REG_CENTER_LIST")
public class REGCENTERLIST {
    @XmlElement(name = "REG_CENTER")
    protected List<REGCENTER> regcenter;
    // Creates the list on first call, so it is empty, never null, when no REG_CENTER children
    // exist; with no setter, callers add to this live list.
    public List<REGCENTER> getREGCENTER() {
        if (regcenter == null) {
            regcenter = new ArrayList<REGCENTER>();
        }
        return this.regcenter;
    }
}
