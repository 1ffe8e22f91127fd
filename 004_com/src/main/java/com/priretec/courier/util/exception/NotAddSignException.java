/*
 * Checked exception for a signature that could not be added, with an optional message.
 */
package com.priretec.courier.util.exception;

/**
 * Ошибка - Невозможно добавить подпись
 */
public class NotAddSignException extends Exception {
	public NotAddSignException() {
		super();
	}

	public NotAddSignException(String msg) {
		super(msg);
	}
}
