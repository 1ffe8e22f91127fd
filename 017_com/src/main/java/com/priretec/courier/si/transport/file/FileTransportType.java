/*
 * Transport type for file-based exchange: its system name is "File", and it supplies a new
 * FileTransport and a new FileAccessContext on every call, with both option flags off.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.pd.transport.TransportType;

public class FileTransportType extends TransportType
{
    /**
     * Returned by getSystemName.
     */
    public static final String FILE_TYPE = "File";
    
    public FileTransportType()
    {
        super("Файловый обмен");
    }

    @Override
    public String getSystemName()
    {
        return FILE_TYPE;
    }

    @Override
    public FileTransport getTransport()
    {
        return new FileTransport();
    }

    @Override
    public boolean isCanBeDUNed()
    {
        return false;
    }

    @Override
    public boolean isPasswordNeeded()
    {
        return false;
    }

    @Override
    public FileAccessContext getDefaultContext()
    {
        return new FileAccessContext();
    }

}
