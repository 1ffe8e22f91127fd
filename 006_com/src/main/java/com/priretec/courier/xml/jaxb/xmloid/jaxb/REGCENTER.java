/*
 * Binds the REG_CENTER root element, which holds an optional RC_REGION_LIST child.
 */
package com.priretec.courier.xml.jaxb.xmloid.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "REG_CENTER")
public class REGCENTER {
    @XmlElement(name = "RC_REGION_LIST")
    protected RCREGIONLIST rcregionlist;

    /**
     * Never null: an absent child is replaced by an empty RCREGIONLIST that stays in the field.
     */
    public RCREGIONLIST getRCREGIONLIST() {
        if (rcregionlist == null) {
            rcregionlist = new RCREGIONLIST();
        }
        return rcregionlist;
    }
}
