/*
 * Parse error whose message says a lexeme is too large, followed by the location.
 */
package com.priretec.parser;

public class ELexemTooLarge extends EParseError {
	private static final long serialVersionUID = -16603426801807617L;

	public ELexemTooLarge(SourceLocation l) {
		super(l,Messages.getString("ELexemTooLarge.tooLargeLexeme")); //$NON-NLS-1$
	}
}
