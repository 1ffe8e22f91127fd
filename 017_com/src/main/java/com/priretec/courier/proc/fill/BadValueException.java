/*
 * Checked exception that carries only a message about a bad value.
 */
package com.priretec.courier.proc.fill;

public class BadValueException extends Exception {

	private static final long serialVersionUID = -5548911275984506158L;

	public BadValueException(String message){
		super(message);
	}
}
