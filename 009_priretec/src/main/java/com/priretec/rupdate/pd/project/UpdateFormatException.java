/*
 * Unchecked error for a malformed update script, carrying a cause and a script location. The
 * location defaults to the shared UNKNOWN_LOCATION, which the loader compares by identity to
 * decide whether to fill it in. The cause is kept in its own field and read through getException.
 */
package com.priretec.rupdate.pd.project;

import java.io.PrintStream;

public class UpdateFormatException extends RuntimeException {
    
	private static final long serialVersionUID = -4110821857845916695L;
	private Throwable cause;

    private Location location = Location.UNKNOWN_LOCATION;

    public UpdateFormatException() {
    }

    public UpdateFormatException(final String msg) {
        super(msg);
    }

    public UpdateFormatException(final String msg, final Throwable cause) {
        super(msg);
        this.cause = cause;
    }

    public UpdateFormatException(final String msg, final Throwable cause, final Location location) {
        this(msg, cause);
        this.location = location;
    }

    public UpdateFormatException(final Throwable cause) {
        super(cause.toString());
        this.cause = cause;
    }

    public UpdateFormatException(final String msg, final Location location) {
        super(msg);
        this.location = location;
    }

    public Throwable getException() {
        return cause;
    }

    public String toString() {
        // Location text is put straight in front of the message.
        return location.toString() + getMessage();
    }

	/**
	 * Prints the cause's stack trace when there is one, otherwise only toString, never this
	 * exception's own frames.
	 */
	public void printStackTrace(PrintStream printStream) {
		if (cause != null) {
			cause.printStackTrace(printStream);
		} else {
			printStream.println(this.toString());	
		}
	}

	public void setLocation(Location location) {
		this.location = location;
	}
	
	public Location getLocation() {
		return location;
	}
}
