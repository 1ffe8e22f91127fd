/*
 * Base checked parse exception whose message is the given text, a space, then the location's
 * string form.
 */
package com.priretec.parser;

public class EParseError extends Exception {
	private SourceLocation loc;
	public EParseError(SourceLocation _loc, String msg) {
		super(msg+' '+_loc);
		loc = _loc;
	}

	/**
	 * @return Returns the loc.
	 */
	public SourceLocation getLoc() {
		return loc;
	}
}
