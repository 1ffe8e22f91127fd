/*
 * Checked exception with a fixed user-cancelled message.
 */
package com.priretec.courier.util.exceptions;

/**
 * Пользователь отменил действие.
 */
public class ECancelException extends Exception {

	public ECancelException() {
		super("Действие отменено пользователем");
	}
}
