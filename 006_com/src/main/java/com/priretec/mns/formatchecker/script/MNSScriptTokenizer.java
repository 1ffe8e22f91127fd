package com.priretec.mns.formatchecker.script;

/** Простейший токенизатор скрипта условия */
public class MNSScriptTokenizer {
	protected String script;
	protected int pos;
	protected boolean quoteTrigger;
	protected boolean backslashTrigger;

	protected static final String delims = " \"()=+-*/&|!:?',<>";

	protected int len;
	protected StringBuilder sb;

	public MNSScriptTokenizer(String script) {
		this.script = null;
		pos = 0; // текущая позиция
		quoteTrigger = false; // определяет, находимся ли мы в строке (закл. в двойные кавычки)

		sb = new StringBuilder();

		this.script = script;
		len = script.length();
	}

	/**
	 * Returns either one delimiter character or a run of non-delimiters. Spaces are tokens too,
	 * and the empty string means end of input.
	 */
	public String nextToken() {
		sb.setLength(0);
		char c;

		while (pos < len) {
			c = script.charAt(pos);

			// A quote toggles string state only at token start and when no backslash precedes it.
			if (c == '"' && sb.length() == 0) {
				// в начале токена - двойные кавычки без предшествующего бэкслеша
				if (pos == 0 || script.charAt(pos - 1) != '\\')
					quoteTrigger = !quoteTrigger;
			}

			if (delims.indexOf(c) >= 0) {
				// The word ends before the delimiter, leaving pos on it for the next call.
				if (sb.length() > 0) {
					return sb.toString();
				} else {
					pos++;
					return c + "";
				}
			}

			sb.append(c);
			pos++;

			backslashTrigger = false;
		}

		return sb.toString();
	}

	public boolean isQuoteTrigger() {
		return quoteTrigger;
	}

}
