/*
 * Factory that returns a new FileTransportType on every call.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.pd.transport.TransportTypeFactory;

public class FileTransportTypeFactory implements TransportTypeFactory
{

    @Override
    public FileTransportType getTransportType()
    {
        return new FileTransportType();
    }

}
