/*
 * Describes the FTP update transport by its display name, the system name UpdateFTP and its flags,
 * and creates a new UpdateFTPTransport on each call.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.pd.transport.TransportType;

public class UpdateFTPTransportType extends TransportType
{
    
    public UpdateFTPTransportType()
    {
        super("Обновление через FTP (TCP/IP)");
    }

    /**
     * Returns a context without calling setDefaults, unlike UpdateFTPTransport.getDefaultContext.
     */
    public FTPAccessContext getDefaultContext()
    {
        return new FTPAccessContext();
    }
    
    public String getSystemName()
    {
        return "UpdateFTP";
    }
    
    @Override
    public UpdateFTPTransport getTransport()
    {
        return new UpdateFTPTransport();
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
