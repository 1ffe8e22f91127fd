/*
 * JAXB root element "transport", bound by field access, which holds a required, ordered list of
 * transportType child elements.
 */
package com.priretec.courier.pd.transport.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "transportType"
})
@XmlRootElement(name = "transport")
public class Transport
{

    @XmlElement(required = true)
    protected List<TransportType> transportType;

    public List<TransportType> getTransportType()
    {
        // The list is created on first access, so callers never get null and add to the returned
        // live list directly.
        if (transportType == null)
        {
            transportType = new ArrayList<TransportType>();
        }
        return this.transportType;
    }

}
