package com.priretec.parser;

/** Класс <b>SourceLocation</b> определяет местонахождение произошедшей ошибки.
 */
public class SourceLocation {
	private String fname;
	private int line;
	
	public SourceLocation(String f, int ln) {
		fname = f; line = ln;
	}

	/**
	 * <p>
	 * Используется в классе EParseError.
     *
	 */
	public String toString() {
		// Fills the bundle pattern with file name and line number, passing the line as text.
		return Messages.getString("SourceLocation.sourceLocation",fname,String.valueOf(line)); //$NON-NLS-1$
	}

	public String fileName() { return fname; }
	public int lineNo() { return line; }
}
