/*
 * Narrows T1 to letters plus inner spaces and hyphens, reusing T1's check, so an empty value and a
 * lone hyphen still pass.
 */
package com.priretec.mns.formatchecker.standardmask;

public class T2MaskChecker extends T1MaskChecker{
	public T2MaskChecker(int maxLen) {
		this.maxLen = maxLen;
		mask = "T2(" + maxLen + ")";
		maskDescription = "Текст (буквы, пробел, дефис) в верхнем регистре, начинающийся с буквы, не более " + maxLen + " символов в длину";
	}

	@Override
	protected boolean isSymbolAllowed(char c, int num){
		if(c >= '\u0410' && c <= '\u042f') return true;
		if(c >= 'A' && c <= 'Z') return true;
		if(num > 0 && (c == ' ' || c == '-')) return true;
		// Unlike in T1, U+0401 is allowed at the first position too.
		if(c == '\u0401') return true;
		return false;
	}

}
