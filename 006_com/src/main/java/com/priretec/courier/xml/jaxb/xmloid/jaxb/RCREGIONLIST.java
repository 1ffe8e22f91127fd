/*
 * Binds the RC_REGION_LIST root element to a list of RC_REGION child elements, which JAXB reads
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
@XmlType(name = "", propOrder = { "rcregion" })
@XmlRootElement(name = "RC_REGION_LIST")
public class RCREGIONLIST {
    @XmlElement(name = "RC_REGION")
    protected List<RCREGION> rcregion;
    // Creates the list on first call, so it is empty, never null, when no RC_REGION children
    // exist; with no setter, callers add to this live list.
    public List<RCREGION> getRCREGION() {
        if (rcregion == null) {
            rcregion = new ArrayList<RCREGION>();
        }
        return this.rcregion;
    }
}
