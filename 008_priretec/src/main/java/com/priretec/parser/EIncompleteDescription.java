/*
 * Parse error whose message says the description lacks data, followed by the source location.
 */
package com.priretec.parser;

public class EIncompleteDescription extends EParseError {
	private static final long serialVersionUID = 4599428017916585686L;
	public EIncompleteDescription(SourceLocation l) {
		super(l,Messages.getString("EIncompleteDescription.notEnoughData"));
	}
}
