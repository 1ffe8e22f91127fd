package com.priretec.courier.pd.transport.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Element param of transports.xml: a property name of the access context and its value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Param
{

    @XmlAttribute(required = true)
    protected String name;

    @XmlAttribute(required = true)
    protected String value;

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

}
