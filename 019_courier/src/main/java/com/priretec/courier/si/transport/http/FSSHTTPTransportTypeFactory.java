/*
 * Returns a new FSSHTTPTransportType instance from every getTransportType call.
 */
package com.priretec.courier.si.transport.http;

import com.priretec.courier.pd.transport.TransportTypeFactory;

public class FSSHTTPTransportTypeFactory implements TransportTypeFactory 
{
	@Override
	public FSSHTTPTransportType getTransportType() 
	{
		return new FSSHTTPTransportType();
	}

}
