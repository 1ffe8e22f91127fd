package com.priretec.util.bin2ascii;

import java.io.IOException;

/**
 * Ошибка формата данных при декодировании
 *
 */

public class CEFormatException extends IOException {

	/**
	 * @param s
	 */
	public CEFormatException(String s) {
		// As an IOException, it passes through the decoders' existing throws clauses.
		super(s);
	}


}
