/*
 * Checked exception for a non-unique key value, with a default or supplied message.
 */
package com.priretec.qref;

public class NotUniqueValuesException extends Exception {

	public NotUniqueValuesException() {
		super("Значение ключа не уникально!"); //$NON-NLS-1$
	}

	public NotUniqueValuesException(String message) {
		super(message);
	}

}
