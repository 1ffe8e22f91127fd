/*
 * Checks text against a length limit and a per-character rule: checkLength rejects empty or
 * over-long values, then check passes each character and its index to isSymbolAllowed, which
 * subclasses override.
 */
package com.priretec.mns.formatchecker.standardmask;

import com.priretec.mns.formatchecker.mask.AbstractMaskChecker;

public class TMaskChecker extends AbstractMaskChecker {
	/**
	 * Stays 0 under the no-argument constructor unless a subclass sets it, so any non-empty value
	 * would then fail the length test.
	 */
	int maxLen = 0;
	
	public TMaskChecker() {
	}
	
	public TMaskChecker(int maxLen) {
		this.maxLen = maxLen;
		mask = "T(" + maxLen + ")";
		maskDescription = "Произвольный текст в верхнем регистре, без пробелов в начале строки, не более " + maxLen + " символов в длину";
	}

	protected boolean checkLength(int len){
		if(len == 0){ 
			errorMsg = "Пустая строка в качестве значения не допускается"; 
			return false; 
		}
		 
		if(len > maxLen){
			errorMsg = "Длина строки (" + len + ") больше допустимого значения (" + maxLen + ")";
			return false;
		}
		return true;
	}

	@Override
	public boolean check(String val){
		errorMsg = "";

		int len = val.length();
		if(!checkLength(len)) return false;

		for(int i = 0; i < len; i++){
			char c = val.charAt(i);
			if(!isSymbolAllowed(c, i)){ 
				errorMsg = "Недопустимый символ '" + c + "' в позиции " + (i + 1);
				return false; 
			}  
		}
		return true;
	}

	protected boolean isSymbolAllowed(char c, int num){
		if(c >= '\u0410' && c <= '\u042f') return true;
		if(c >= 'a' && c <= 'z') return false; // в верхнем
		if(c == '\u0401') return true;
		// Remaining ASCII, except CR and LF, is accepted, with a space only after the first
		// character; other non-ASCII characters, such as lower-case Cyrillic, fall through to
		// false.
		if(c != '\r' && c != '\n' && c <= 127){
			if(num == 0 && c == ' ') return false;
			return true;
		}
		return false;
	}
}
