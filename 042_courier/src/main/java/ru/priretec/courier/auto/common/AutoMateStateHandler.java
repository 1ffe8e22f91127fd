package ru.priretec.courier.auto.common;

/** Called by the automation server around its work: after start-up and before shutdown. */
public interface AutoMateStateHandler {

    void init(String stateHandlerParameter) throws Exception;

    void afterStartup() throws Exception;

    void beforeShutdown() throws Exception;

    String getID();
}
