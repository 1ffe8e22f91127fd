/*
 * Describes the file-exchange update transport with system name UpdateFile. It needs no password,
 * returns false from isCanBeDUNed and creates a new UpdateFileTransport on each call.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.pd.transport.TransportType;

public class UpdateFileTransportType extends TransportType
{
    
    public UpdateFileTransportType()
    {
        super("Обновление через файловый обмен");
    }

    /**
     * The context comes back without setDefaults applied.
     */
    public FileAccessContext getDefaultContext()
    {
        return new FileAccessContext();
    }
    
    public String getSystemName()
    {
        return "UpdateFile";
    }
    
    @Override
    public UpdateFileTransport getTransport()
    {
        return new UpdateFileTransport();
    }
    
    public boolean isCanBeDUNed()
    {
        return false;
    }

    public boolean isPasswordNeeded()
    {
        return false;
    }
}
