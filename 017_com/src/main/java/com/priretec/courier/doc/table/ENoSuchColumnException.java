/*
 * Unchecked exception with only a message, so callers need not declare or catch it.
 */
package com.priretec.courier.doc.table;

public class ENoSuchColumnException extends RuntimeException{
    public ENoSuchColumnException(String msg) {
        super(msg);
    }
}
