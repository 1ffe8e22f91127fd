/*
 * Binds an RC_REGION element holding an optional RCR_OBJECT_LIST child.
 */
package com.priretec.courier.xml.jaxb.xmloid.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "RC_REGION")
public class RCREGION {
    @XmlElement(name = "RCR_OBJECT_LIST")
    protected RCROBJECTLIST rcrobjectlist;

    /**
     * Never returns null: a missing child is replaced by an empty one, which stays in the field
     * and is then written out when this object is marshalled.
     */
    public RCROBJECTLIST getRCROBJECTLIST() {
        if (rcrobjectlist == null) {
            rcrobjectlist = new RCROBJECTLIST();
        }
        return rcrobjectlist;
    }
}
