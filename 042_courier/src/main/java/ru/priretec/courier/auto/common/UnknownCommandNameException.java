package ru.priretec.courier.auto.common;

/** No command of that name is configured on the automation server. */
public class UnknownCommandNameException extends Exception {

    public UnknownCommandNameException(String message) {
        super(message);
    }

    public UnknownCommandNameException(String message, Throwable cause) {
        super(message, cause);
    }
}
