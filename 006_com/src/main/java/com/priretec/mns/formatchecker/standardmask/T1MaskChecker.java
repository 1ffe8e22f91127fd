/*
 * Checks upper-case text using the same loop shape as TMaskChecker, but with a narrower symbol
 * set; it accepts an empty value because its own checkLength drops the empty-string test.
 */
package com.priretec.mns.formatchecker.standardmask;

public class T1MaskChecker extends TMaskChecker{
	public T1MaskChecker() {
	}
	
	public T1MaskChecker(int maxLen) {
		this.maxLen = maxLen;
		mask = "T1(" + maxLen + ")";
		maskDescription = "Текст (буквы, цифры, пробел, слэш) в верхнем регистре, начинающийся с буквы или цифры, не более " + maxLen + " символов в длину";
	}

	@Override
	protected boolean isSymbolAllowed(char c, int num){
		if(c >= '\u0410' && c <= '\u042f') return true;
		if(c >= '0' && c <= '9') return true;
		if(c >= 'A' && c <= 'Z') return true;
		// Space, hyphen, slash and the letter U+0401 are accepted only after the first character.
		if(num > 0 && (c == ' ' || c == '-' || c == '/' || c == '\u0401')) return true;
		return false;
	}

	@Override
	protected boolean checkLength(int len){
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
			if(!isSymbolAllowed(c, i))
			{
				// A lone hyphen fails at position 0 but is let through here; a hyphen leading a
				// longer value such as -AB still fails.
				if(val.equals("-")) return true; // одиночный дефис допускается
				errorMsg = "Недопустимый символ '" + c + "' в позиции " + (i + 1);
				return false;
			}
		}
		return true;
	}
}
