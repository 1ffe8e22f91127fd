/*
 * Fill exception for descriptor setup failures; getFillGroup wraps the underlying cause in it.
 */
package com.priretec.courier.proc.fill;

public class FillConfigurationException extends FillException {
	private static final long serialVersionUID = 2845816881286866257L;

	public FillConfigurationException(String message, Throwable cause) {
		super (message, cause);
	}
}
