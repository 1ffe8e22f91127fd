package com.priretec.courier.util.exceptions;

/**
 * Exception thrown when a packet has no package description file.
 */
public class EMNSPackageDescriptionNotFoundInPacket extends Exception
{
	public EMNSPackageDescriptionNotFoundInPacket(String packetFileName)
	{
		super("В пакете не найдено описание пакета: " + packetFileName);
	}
}
