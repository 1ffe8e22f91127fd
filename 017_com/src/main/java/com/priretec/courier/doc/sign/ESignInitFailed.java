/*
 * Checked exception for a signing process that failed to start; the cause-only constructor adds a
 * fixed message pointing to mismatched key algorithms.
 */
package com.priretec.courier.doc.sign;

public class ESignInitFailed extends Exception {

	public ESignInitFailed(Throwable cause) {
		super("Не удалось инициализировать процесс. \n"
					+ "Возможно несовпадение алгоритмов ключей", cause);
	}

	public ESignInitFailed(String msg) {
		super(msg);
	}

	public ESignInitFailed(String msg, Throwable cause) {
		super(msg, cause);
	}

}
