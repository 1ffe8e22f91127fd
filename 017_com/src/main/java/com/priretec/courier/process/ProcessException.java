/*
 * Checked exception for process failures that carries either a wrapped cause or a Vector of
 * per-object results. Given only the Vector, the failure text built from it becomes the message.
 */
package com.priretec.courier.process;

import com.priretec.util.Utility;

import java.util.Vector;

/**
 * Исключения генерируются процессами.
 *
 */
public class ProcessException extends Exception {
    /**
     * Set only by the two constructors taking a Throwable; getException returns null after any
     * other constructor.
     */
    private Throwable cause;
    /**
     * Starts empty, so getProcessResultList is non-null unless a constructor is handed null.
     */
    private Vector processResultList = new Vector();

    public ProcessException() {
        super();
    }

    public ProcessException(String msg) {
        super(msg);
    }

    public ProcessException(Vector _processResultList) {
        super(Utility.makeFailedMessage(_processResultList));
        processResultList = _processResultList;
    }

    public ProcessException(String msg, Vector _processResultList) {
        super(msg);
        processResultList = _processResultList;
    }

    public ProcessException(String msg, Throwable cause) {
        super(msg, cause);
        this.cause = cause;
    }

    public ProcessException(Throwable cause) {
        // The message is the cause's toString, so a null cause throws NullPointerException here.
        super(cause.toString(), cause);
        this.cause = cause;
    }

    public Throwable getException() {
        return cause;
    }

    public Vector getProcessResultList() {
        return processResultList;
    }
}
