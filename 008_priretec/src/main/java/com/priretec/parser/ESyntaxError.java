/*
 * Parse error whose message reports a syntax error, followed by the source location.
 */
package com.priretec.parser;

public class ESyntaxError extends EParseError {
	private static final long serialVersionUID = 2831369128465173804L;

	public ESyntaxError(SourceLocation l) {
		super(l,Messages.getString("ESyntaxError.syntacticError")); //$NON-NLS-1$
	}
}
