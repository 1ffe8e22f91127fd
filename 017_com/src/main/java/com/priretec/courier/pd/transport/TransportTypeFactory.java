/*
 * Service-provider contract through which ServiceLoader discovers each available transport type.
 */
package com.priretec.courier.pd.transport;

public interface TransportTypeFactory
{
	TransportType getTransportType();

}
