package com.priretec.courier.util.exceptions;

/**
 * Схема XML для проверки файла не найдена или не читается.
 */
public class NoSchemaException extends Exception {

	public NoSchemaException(String schemaPath) {
		super("Не найдена схема " + schemaPath);
	}
}
