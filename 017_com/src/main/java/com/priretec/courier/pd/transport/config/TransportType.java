package com.priretec.courier.pd.transport.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Element transportType of transports.xml: the type's system name and the
 * values that override its default access context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "defaultContext"
})
public class TransportType
{

    protected DefaultContext defaultContext;

    @XmlAttribute(required = true)
    protected String systemName;

    public DefaultContext getDefaultContext()
    {
        return defaultContext;
    }

    public String getSystemName()
    {
        return systemName;
    }

}
