/*
 * Describes the HTTP update transport by its display name, the system name UpdateHTTP and its
 * flags, and creates a new UpdateHTTPTransport on each call.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.pd.transport.TransportType;

public class UpdateHTTPTransportType extends TransportType
{
    
    public UpdateHTTPTransportType()
    {
        super("Обновление через HTTP (TCP/IP)");
    }

    /**
     * Returns a context without calling setDefaults, unlike UpdateHTTPTransport.getDefaultContext.
     */
    public HTTPAccessContext getDefaultContext()
    {
        return new HTTPAccessContext();
    }
    
    public String getSystemName()
    {
        return "UpdateHTTP";
    }
    
    @Override
    public UpdateHTTPTransport getTransport()
    {
        return new UpdateHTTPTransport();
    }
    
    public boolean isCanBeDUNed()
    {
        return true;
    }

    public boolean isPasswordNeeded()
    {
        return true;
    }
}
