/*
 * Database exception for a missing object; it passes its message and optional cause straight to
 * the parent.
 */
package com.priretec.util;

/**
 *  Database exception
 */
public class EDBObjectNotFound extends EDBException {

    public EDBObjectNotFound (String msg) {
        super (msg);
    }

    public EDBObjectNotFound (String msg, Throwable cause) {
        super (msg, cause);
    }
}
