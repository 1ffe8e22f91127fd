package com.priretec.util.exception;

/**
 * Нет ключа, которым можно выполнить операцию; сообщение предназначено пользователю.
 */
public class NoKeyException extends Exception {

	public NoKeyException(String message) {
		super(message);
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
