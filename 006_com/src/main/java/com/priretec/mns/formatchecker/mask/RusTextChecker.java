/*
 * Rejects a value as soon as it holds a Latin letter A–Z in either case, and records that
 * character with its 1-based position. Every other character passes, whether Cyrillic or not.
 */
package com.priretec.mns.formatchecker.mask;

/** Русский текст, буквы, цифры, пробел, дефис, слэш */
public class RusTextChecker extends AbstractMaskChecker {

	public RusTextChecker() {
		mask = "Русский текст (буквы, цифры, дефис, слэш, пробел)";
	}

	@Override
	public boolean check(String val) {
		errorMsg = "";

		int len = val.length();
		val = val.toUpperCase();
		char c;

		for (int i = 0; i < len; i++) {
			c = val.charAt(i);

			if (c >= 'A' && c <= 'Z') {
				errorMsg = "Недопустимый символ '" + c + "' в позиции " + (i + 1);
				return false;
			}
		}

		return true;
	}

}
