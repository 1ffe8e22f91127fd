/*
 * Checked exception that the wrappers throw when a core store call fails; it keeps only a message.
 */
package ru.priretec.courier.oapi.impl;

public class InternalErrorException extends Exception
{
	private static final long serialVersionUID = 1406207848495867800L;
	
	public InternalErrorException(String msg)
	{
		super(msg);
	}
}
