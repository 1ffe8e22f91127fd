package com.priretec.util.exception;

/**
 * Пользователь отказался от операции (например, не выбрал ключ).
 */
public class RevRuleException extends Exception {

	public RevRuleException(String message) {
		super(message);
	}
}
