/*
 * Hands out a new UpdateHTTPTransportType on each call.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.pd.transport.TransportTypeFactory;

public class UpdateHTTPTransportTypeFactory implements TransportTypeFactory
{
    public UpdateHTTPTransportType getTransportType()
    {
        return new UpdateHTTPTransportType();
    }
}
