package ru.priretec.courier.auto.common;

/** The command queue of the automation server is full. */
public class QueueOverflowException extends Exception {

    public QueueOverflowException(String message) {
        super(message);
    }

    public QueueOverflowException(String message, Throwable cause) {
        super(message, cause);
    }
}
