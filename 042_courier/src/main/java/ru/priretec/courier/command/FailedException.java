/*
 * Checked exception by which commands report failure, usually wrapping the underlying exception as
 * its cause.
 */
package ru.priretec.courier.command;

public class FailedException extends Exception {
    public FailedException() {
    	super();
    }

    public FailedException(String msg) {
    	super(msg);
    }
    
    public FailedException(Exception ex) {
        super(ex);
    }
    
}
