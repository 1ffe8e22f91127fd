/*
 * Binds RCR_OBJECT_LIST, which holds RCR_OBJECT entries and an optional nested RCR_OBJECT_LIST of
 * the same type, so lists can nest to any depth.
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
@XmlType(name = "", propOrder = { "rcrobject", "rcrobjectlist" })
@XmlRootElement(name = "RCR_OBJECT_LIST")
public class RCROBJECTLIST {
    @XmlElement(name = "RCR_OBJECT")
    protected List<RCROBJECT> rcrobject;
    @XmlElement(name = "RCR_OBJECT_LIST")
    protected RCROBJECTLIST rcrobjectlist;

    // Created on first call, so never null; changes go straight into the live list.
    public List<RCROBJECT> getRCROBJECT() {
        if (rcrobject == null) {
            rcrobject = new ArrayList<RCROBJECT>();
        }
        return this.rcrobject;
    }

    // Null when the document had no nested RCR_OBJECT_LIST element.
    public RCROBJECTLIST getRCROBJECTLIST() {
        return rcrobjectlist;
    }

    public void setRCROBJECTLIST(RCROBJECTLIST value) {
        rcrobjectlist = value;
    }

}
