package com.priretec.courier.doc.model;

/**
 * Объект описания документа (вид документа, таблица, колонка, ограничение) не найден
 */
public class ObjectNotFoundException extends Exception {
	public ObjectNotFoundException() {
		super();
	}

	public ObjectNotFoundException(String message) {
		super(message);
	}
}
