/*
 * Checked exception carrying a message and, optionally, a cause; RemoteAutoMate.runAndWait
 * declares it.
 */
package ru.priretec.courier.auto.common;

/** A command ran and failed. */
public class CommandFailedException extends Exception {

    public CommandFailedException(String message) {
        super(message);
    }

    public CommandFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
