package com.priretec.courier.crypto;

public class InvalidKeyException extends Exception {
	private static final String MSG[] = {"> просрочен (Key is overdue)",
				   						 "> не вступил в силу (Key is early)",
					   					 "> блокирован (Key is locked)",
									     "> не действителен (Key is invalid)" };

	private AbstractKey key;
	private int code;
	
	/**
	 * Конструктор
	 * @param src 	ключ
	 * @param validatorCode -- код: -1 -- не вступил в силу, -2 -- просрочен, меньше -2 -- не действителен,
	 * 		0 и больше -- блокирован
	 */
	public InvalidKeyException(AbstractKey src, int validatorCode) {
		key = src;
		if (validatorCode < 0) {
			// Maps validator codes to MSG indexes: -2 to 0 (overdue), -1 to 1 (early), -3 and
			// below to 3 (invalid), 0 and above to 2 (locked).
			code = (validatorCode > -3 ? validatorCode + 2 : 3);
		} else {
			code = 2;
		}
	}
	
	public int getCode() {
		return code;
	}
	
	public AbstractKey getSourceKey() {
		return key;
	}
	
	public String toString() {
		return "Ключ <" + key.getName() + MSG[code];
	}
	public String getMessage() {
		return toString();
	}
}
