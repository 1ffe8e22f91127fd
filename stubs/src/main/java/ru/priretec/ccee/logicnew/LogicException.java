/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): a refusal of the server's business logic.
 */
package ru.priretec.ccee.logicnew;

public class LogicException extends Exception {

    public LogicException(String message) {
        super(message);
    }
}
