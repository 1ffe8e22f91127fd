/*
 * Hands out a new UpdateFileTransportType on each call.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.pd.transport.TransportTypeFactory;

public class UpdateFileTransportTypeFactory implements TransportTypeFactory
{
    public UpdateFileTransportType getTransportType()
    {
        return new UpdateFileTransportType();
    }
}
