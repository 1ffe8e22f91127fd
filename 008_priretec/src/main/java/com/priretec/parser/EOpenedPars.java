/*
 * Parse error whose message reports unclosed brackets, followed by the source location.
 */
package com.priretec.parser;

public class EOpenedPars extends EParseError {
	private static final long serialVersionUID = 8139916533433006606L;

	public EOpenedPars(SourceLocation l) {
		super(l,Messages.getString("EOpenedPars.unmatchedBrackets"));
	}
}
