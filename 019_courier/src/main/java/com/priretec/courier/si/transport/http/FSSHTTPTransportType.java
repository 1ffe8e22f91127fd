/*
 * Describes the FSS HTTP transport type. It needs no password, allows DUN, and creates a new
 * transport and a new default context on every call.
 */
package com.priretec.courier.si.transport.http;

import com.priretec.courier.pd.transport.TransportType;

public class FSSHTTPTransportType extends TransportType 
{
	public FSSHTTPTransportType() 
	{
		super("HTTP ФСС");
	}
	
	/**
	 * ViewProtocol compares transport network type names against this value to pick the FSS
	 * access.
	 */
	public static final String TYPE_SSYSTEM_NAME = "FSSHTML";

	public boolean isPasswordNeeded() 
	{
		return false;
	}
	public boolean isCanBeDUNed() 
	{
		return true;
	}
	public String getSystemName() 
	{
		return TYPE_SSYSTEM_NAME;
	}
	@Override
	public HTTPTransportFSS getTransport()
	{
		return new HTTPTransportFSS();
	}
	@Override
	public HTTPAccessContextFSS getDefaultContext() 
	{
		return new HTTPAccessContextFSS();
	}
}
