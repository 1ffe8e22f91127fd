/*
 * Accepts text whose letters are all Latin or all Cyrillic, never a mix of the two. Digits pass
 * only when numbersAllowed is set, and any other character passes only if allowedSymbols lists it.
 * The first letter found fixes the alphabet. The scan stops at the first bad character and records
 * it with its 1-based position.
 */
package com.priretec.mns.formatchecker.mask;

/** русский ИЛИ латинский текст */
public class RusXorLatChecker extends AbstractMaskChecker {
	protected boolean numbersAllowed;
	protected String allowedSymbols; // а также перечисленные без разделителей

	public RusXorLatChecker(boolean numbersAllowed, String allowedSymbols) {
		this.numbersAllowed = numbersAllowed;
		this.allowedSymbols = allowedSymbols;

		mask = "Русский ИЛИ латинский текст";
	}

	@Override
	public boolean check(String val) {
		errorMsg = "";
		
		boolean latinFound = false;
		boolean cyrrilicFound = false;

		int len = val.length();
		val = val.toUpperCase();
		char c;

		// Example: with allowedSymbols "-", the value "AB-C" passes. The value "AБ" fails at
		// position 2 because the Cyrillic Б follows the Latin A.
		for (int i = 0; i < len; i++) {
			c = val.charAt(i);

			if (c >= 'A' && c <= 'Z') {
				if (cyrrilicFound) {
					errorMsg = "Недопустимый символ '" + c + "' в позиции " + (i + 1);
					return false;
				}
				
				latinFound = true;
			} else if ((c >= 'А' && c <= 'Я') || (c == 'Ё')) {
				if (latinFound) {
					errorMsg = "Недопустимый символ '" + c + "' в позиции " + (i + 1);
					return false;
				}
				
				cyrrilicFound = true;
			} else if (c >= '0' && c <= '9') {
				if (!numbersAllowed) {
					errorMsg = "Недопустимый символ '" + c + "' в позиции " + (i + 1);
					return false;
				}
			} else if (allowedSymbols.indexOf(c) < 0) {
				errorMsg = "Недопустимый символ '" + c + "' в позиции " + (i + 1);
				return false;
			}
		}

		return true;
	}

	public boolean isNumbersAllowed() {
		return numbersAllowed;
	}

	public void setNumbersAllowed(boolean numbersAllowed) {
		this.numbersAllowed = numbersAllowed;
	}

	public String getAllowedSymbols() {
		return allowedSymbols;
	}

	public void setAllowedSymbols(String allowedSymbols) {
		this.allowedSymbols = allowedSymbols;
	}

}
