/*
 * Checked exception holding its own cause and a location defaulting to UNKNOWN_LOCATION, which
 * prints as empty.
 */
package com.priretec.util.xml;

import java.io.PrintStream;

public class ParseException extends Exception {
	/**
	 * The superclass cause is not set, so getCause() stays null; getException() returns this one.
	 */
	private Throwable cause;
    private Location location = Location.UNKNOWN_LOCATION;
	
	public ParseException () {}
	
	public ParseException(String _msg) {
		super(_msg);
	}
	
	public ParseException(String _msg, Throwable _cause) {
		super(_msg);
		cause = _cause;
	}

	public ParseException(String _msg, Throwable _cause, Location _location) {
        this(_msg, _cause);
        location = _location;
    }

	public ParseException(Throwable _cause) {
		super(_cause.toString());
		cause = _cause;
	}
	
    public ParseException(String _msg, Location _location) {
        super(_msg);
        location = _location;
    }

	public Throwable getException() {
		return cause;
	}
	
	/**
	 * Location prefix then message, e.g. "a.xml: 12 bad tag".
	 */
	public String toString () {
		return location.toString() + getMessage();
	}
	
	/**
	 * With a cause, only the cause's trace is printed.
	 */
	public void printStackTrace(PrintStream s) {
		if (cause != null)
			cause.printStackTrace(s);
		else
			s.println(toString());
	}

    /**
     * Must not be null: toString dereferences location.
     */
    public void setLocation(Location _location) {
        location = _location;
    }

    public Location getLocation() {
        return location;
    }
}
