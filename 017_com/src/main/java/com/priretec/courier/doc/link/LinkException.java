package com.priretec.courier.doc.link;

/**
 * COURIER<br>
 * Класс LinkException<br>
 * Класс исключений связей
 */

public class LinkException extends Exception {

	/**
	 * Carries only a message; no cause is chained.
	 */
	public LinkException(String msg) {
		super(msg);
	}
}
