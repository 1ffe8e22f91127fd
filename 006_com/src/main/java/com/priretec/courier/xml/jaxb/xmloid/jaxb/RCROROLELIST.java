/*
 * Binds the RCRO_ROLE_LIST root element to a list of RCRO_ROLE child elements, which JAXB reads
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
@XmlType(name = "", propOrder = { "rcrorole" })
@XmlRootElement(name = "RCRO_ROLE_LIST")
public class RCROROLELIST {
    @XmlElement(name = "RCRO_ROLE")
    protected List<RCROROLE> rcrorole;

    // Creates the list on first call, so it is empty, never null, when no RCRO_ROLE children
    // exist; with no setter, callers add to this live list.
    public List<RCROROLE> getRCROROLE() {
        if (rcrorole == null) {
            rcrorole = new ArrayList<RCROROLE>();
        }
        return this.rcrorole;
    }
}
