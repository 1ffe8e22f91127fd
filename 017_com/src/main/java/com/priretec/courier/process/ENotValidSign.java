package com.priretec.courier.process;

import com.priretec.courier.proc.check.ECheckFailed;

/**
 * ошибка, возникающая, если подпись не верна
 */
public class ENotValidSign extends ECheckFailed {
	
	/**
	 * Fixed default message. The other constructor takes caller-specific text.
	 */
	public ENotValidSign() {
		super("Подпись не верна!");
	}
	public ENotValidSign(String msg) {
		super(msg);
	}
	
}
