/*
 * Checked exception that passes its message to Exception unchanged.
 */
package ru.priretec.courier.oapi.impl;

public class UnknownSignatureVariantName extends Exception
{
	private static final long serialVersionUID = 5537946014531686374L;

	public UnknownSignatureVariantName(String msg)
	{
		super(msg);
	}
}
