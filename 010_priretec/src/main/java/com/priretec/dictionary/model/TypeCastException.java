package com.priretec.dictionary.model;

/**
 * Значение не приводится к типу колонки справочника.
 */
public class TypeCastException extends RuntimeException {

	public TypeCastException(String message) {
		super(message);
	}

	public TypeCastException(String message, Throwable cause) {
		super(message, cause);
	}

}
