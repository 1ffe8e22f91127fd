/*
 * JAXB fills the param children of a defaultContext element into this list by field access.
 */
package com.priretec.courier.pd.transport.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Element defaultContext of transports.xml: param elements naming
 * properties of the access context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "param"
})
public class DefaultContext
{

    protected List<Param> param;

    public List<Param> getParam()
    {
        // The list is created on first access if still null, and the same live list is returned
        // each time, so additions go straight into this object.
        if (param == null)
        {
            param = new ArrayList<Param>();
        }
        return this.param;
    }

}
