/*
 * File, line and column position used to prefix messages; no setters.
 */
package com.priretec.util.xml;

public class Location {
	private String fileName;
	private int lineNumber;
	private int columnNumber;
	
    public static final Location UNKNOWN_LOCATION = new Location();
    
    private Location () {
		this(null, 0, 0);
	}
	public Location(String fileName) {
		this(fileName, 0, 0);
	}

	public Location(String _fileName, int _lineNumber, int _columnNumber) {
		fileName = _fileName;
		lineNumber = _lineNumber;
		columnNumber = _columnNumber;
	}
	
	/**
	 * Column is never printed, and the line only with a file and nonzero line, e.g. "a.xml: 12 ",
	 * otherwise "a.xml" or "".
	 */
	public String toString () {
		String msg = (fileName != null) ? fileName : "";
		if (fileName != null && lineNumber != 0)
			msg += ": " + lineNumber + " ";
		return msg;
	}
}
