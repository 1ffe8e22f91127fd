package ru.priretec.core;

import java.util.UUID;

/**
 * A random globally unique identifier, written as 32 hexadecimal digits
 * without separators.
 */
public final class GUID
{
	private final UUID uuid;

	private GUID(UUID uuid)
	{
		this.uuid = uuid;
	}

	public static GUID createNew()
	{
		return new GUID(UUID.randomUUID());
	}

	public String plainLocase()
	{
		return uuid.toString().replace("-", "").toLowerCase();
	}

	public String plainUpcase()
	{
		return plainLocase().toUpperCase();
	}

	public String toString()
	{
		return uuid.toString();
	}
}
