/*
 * Checked exception for fill failures that carries a message and its cause.
 */
package com.priretec.courier.proc.fill;

public class FillException extends Exception {
	private static final long serialVersionUID = 5918012660565194184L;

	public FillException(String message, Throwable cause) {
		super (message, cause);
	}
}
