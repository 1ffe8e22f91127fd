package ru.priretec.courier.auto.common;

import java.util.Map;

import ru.priretec.courier.auto.server.ExecutionContext;

/**
 * A procedure the automation server runs: it is created by class name, initialised once with the
 * arguments of its configuration, then executed with an execution context and the caller's arguments.
 */
public interface Procedure {

    void initialize(Map<String, String> args) throws ProcedureInitializationException;

    Object execute(ExecutionContext context, Object[] userArgs) throws Exception;
}
