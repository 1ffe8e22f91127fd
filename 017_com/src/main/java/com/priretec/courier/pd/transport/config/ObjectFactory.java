/*
 * JAXB registry that hands out new, empty instances of the transport configuration classes when
 * XML is bound to them.
 */
package com.priretec.courier.pd.transport.config;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{

    public ObjectFactory()
    {
    }

    public TransportType createTransportType()
    {
        return new TransportType();
    }

    public Transport createTransport()
    {
        return new Transport();
    }
    
    public DefaultContext createDefaultContext()
    {
        return new DefaultContext();
    }
    
    public Param createParam()
    {
        return new Param();
    
    }
}
