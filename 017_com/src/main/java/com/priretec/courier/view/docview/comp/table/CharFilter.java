/*
 * Accepts inserted text only if each character lies in an inclusive range or in an explicit
 * character set, then applies the inherited length check. The range constructors order the two
 * bounds, so (z, a) and (a, z) give the same range. The set constructors leave the range unset,
 * and checkChar uses the set instead.
 */
package com.priretec.courier.view.docview.comp.table;

import javax.swing.text.Document;

public class CharFilter extends LengthFilter {
	private char startChar = '\0';
	private char endChar = '\0';
	private String charArr = null;

	public CharFilter(char start, char end) { this(start, end, 0); }

	public CharFilter(char start, char end, int len) {
		super(len);
		startChar = start > end ? end : start;
		endChar = start < end ? end : start;
	}

	public CharFilter(char[] arr) {
		this(arr, 0);
	}

	public CharFilter(char[] arr, int len) {
		this(new String(arr), len);
	}

	public CharFilter(String arr, int len) {
		super(len);
		// The set is kept exactly as given.
		charArr = new String(arr);
	}

	public boolean checkString(String src, int offs, String str) {
		// Null or empty insertions pass without reaching the length check.
		if(str == null || str.equals("")) return true;
		char[] text = str.toCharArray();
		for(int i = 0; i < text.length; i++) {
			if(!checkChar(text[i])) return false;
		}
		return super.checkString(src, offs, str);
	}

	public boolean checkChar(char c) {
		if(charArr == null) {
			if(c >= startChar && c <= endChar)
				return true;
			return false;
		}
		return charArr.indexOf(c) >= 0;
	}

	public void update(Document doc) {

	}

	/**
	 * The range form prints like 'a' - 'z':10 and the set form like [abc] : 10.
	 */
	public String toString() {
		if(charArr == null)
			return new StringBuffer().append("'").append(startChar).append("' - '").append(endChar).append("':").append(textLength).toString();
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		sb.append(charArr);
		sb.append("] : ");
		sb.append(textLength);
		return sb.toString();
	}
}
