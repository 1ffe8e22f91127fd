/*
 * A checked exception that carries only a text description of an HTTP execution failure.
 */
package com.priretec.courier.si.transport.http;

public class HTTPExecuteException extends Exception 
{
	public HTTPExecuteException(String description)
	{
		super(description);
	}
}
