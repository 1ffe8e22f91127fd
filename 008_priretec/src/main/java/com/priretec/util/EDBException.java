package com.priretec.util;

import java.sql.SQLException;

/**
 *  Database exception
 */
public class EDBException extends SQLException {

    /**
     * Fixed serial version for serialized exception compatibility.
     */
    private static final long serialVersionUID = 2163972180896323143L;

    /**
     * @param msg             error text
     */
    public EDBException (String msg) {
        super(msg);
    }

    /**
     * @param msg             error text
     * @param cause     cause exception
     */
    public EDBException (String msg, Throwable cause) {
        // This SQLException constructor takes no cause, so the cause is attached afterwards.
        // initCause may be called only once.
        super(msg);
        initCause(cause);
    }

    /**
     * @param cause     cause exception
     */
    public EDBException (Throwable cause) {
        // The message is the cause's toString(); a null cause throws NullPointerException.
        super(cause.toString());
        initCause(cause);
    }
}
