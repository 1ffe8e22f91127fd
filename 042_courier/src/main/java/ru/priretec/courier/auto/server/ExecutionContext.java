package ru.priretec.courier.auto.server;

/** What a running procedure is given by the automation server: where to report its progress. */
public interface ExecutionContext {

    void progress(String message);

    void progress(String message, int current, int total);
}
