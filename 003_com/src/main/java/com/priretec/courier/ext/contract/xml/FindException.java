package com.priretec.courier.ext.contract.xml;

/**
 * A check of the selected rows or documents failed; the message is shown to the user.
 */
public class FindException extends Exception {

	public FindException(String message) {
		super(message);
	}
}
