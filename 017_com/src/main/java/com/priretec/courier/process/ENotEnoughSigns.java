/*
 * Check failure raised when a document has too few signatures.
 */
package com.priretec.courier.process;

import com.priretec.courier.proc.check.ECheckFailed;

/**
 * Не хватает подписей
 */
public class ENotEnoughSigns extends ECheckFailed {
	
	public ENotEnoughSigns() {
		super("Недостаточно подписей под документом.");
	}
	/**
	 * Uses the caller's text instead of the default message.
	 */
	public ENotEnoughSigns(String msg) {
		super(msg);
	}
	
}
