/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package com.priretec.courier.proc.process;

public class UnknownProcessGroupException extends Exception {
	private static final long serialVersionUID = 6626303455756166773L;

	public UnknownProcessGroupException(String message) {
		super(message);
	}
}
