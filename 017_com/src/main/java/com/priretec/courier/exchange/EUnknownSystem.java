/*
 * Checked exception thrown when no configured import or export system has the requested name.
 */
package com.priretec.courier.exchange;

public class EUnknownSystem extends Exception {
	public EUnknownSystem(String msg) {
		super("Неизвестная система: " + msg);
	}		
}
