package com.priretec.courier.ext.oapi;

/**
 * An error inside the extension object model, wrapping the cause from the document model.
 */
public class InternalErrorException extends Exception {

    public InternalErrorException(String message) {
        super(message);
    }

    public InternalErrorException(Throwable cause) {
        super(cause);
    }

    public InternalErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
