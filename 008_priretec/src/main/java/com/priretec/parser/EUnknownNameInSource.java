/*
 * Parse error whose message is the looked-up text with the unknown name appended directly, with no
 * separator added.
 */
package com.priretec.parser;

public class EUnknownNameInSource extends EParseError {
	private static final long serialVersionUID = -954192134990625299L;

	public EUnknownNameInSource(SourceLocation l, String name) {
		super(l,Messages.getString("EUnknownNameInSource.unknownNameInTheSourceFile")+name);
	}

}
