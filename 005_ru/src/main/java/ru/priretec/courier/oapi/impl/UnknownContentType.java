/*
 * Checked exception whose message is the given text after a fixed "Unknown content type: " prefix.
 */
package ru.priretec.courier.oapi.impl;

public class UnknownContentType extends Exception
{
	private static final long serialVersionUID = 5209045543837625227L;

	public UnknownContentType(String msg)
	{
		super("Unknown content type: " + msg);
	}
}
