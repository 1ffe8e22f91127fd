package ru.priretec.courier.auto.common;

/** A procedure could not be initialised with its arguments. */
public class ProcedureInitializationException extends Exception {

    public ProcedureInitializationException(String message) {
        super(message);
    }

    public ProcedureInitializationException(Throwable cause) {
        super(cause);
    }

    public ProcedureInitializationException(Throwable cause, String message) {
        super(message, cause);
    }
}
