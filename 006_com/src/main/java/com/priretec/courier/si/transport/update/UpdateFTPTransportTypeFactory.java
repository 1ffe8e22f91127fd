/*
 * Hands out a new UpdateFTPTransportType on each call.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.pd.transport.TransportTypeFactory;

public class UpdateFTPTransportTypeFactory implements TransportTypeFactory
{
    public UpdateFTPTransportType getTransportType()
    {
        return new UpdateFTPTransportType();
    }
}
