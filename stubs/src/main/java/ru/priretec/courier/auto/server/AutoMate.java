/*
 * Stand-in for the automation server, which is not in the repository and is not rebuilt. It
 * schedules nothing: given a procedure class and its key=value arguments it creates the
 * procedure, initialises it, runs it once with an execution context that prints the progress,
 * and prints the result. Other arguments are handed to the procedure as its user arguments.
 * "-state Class=parameter" runs an AutoMateStateHandler (e.g. CourierStateHandler: login and
 * logout) around the procedure. "-bind rmi://host:port/Name Command" instead binds the server as
 * RemoteAutoMate at that URL and runs the procedure, one call at a time, for each
 * runAndWait(Command, args) until the process is stopped.
 */
package ru.priretec.courier.auto.server;

import java.net.URI;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.courier.auto.common.AutoMateStateHandler;
import ru.priretec.courier.auto.common.CommandFailedException;
import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.UnknownCommandNameException;
import ru.priretec.courier.auto.common.rmi.RemoteAutoMate;

public class AutoMate implements ExecutionContext, RemoteAutoMate {

    private final String procedureClass;
    private final Map<String, String> params;
    private final String command;

    AutoMate(String procedureClass, Map<String, String> params, String command) {
        this.procedureClass = procedureClass;
        this.params = params;
        this.command = command;
    }

    public void progress(String message) {
        System.out.println(message);
    }

    public void progress(String message, int current, int total) {
        System.out.println("[" + current + "/" + total + "] " + message);
    }

    Object run(Object[] userArgs) throws Exception {
        Procedure procedure = (Procedure) Class.forName(procedureClass).getDeclaredConstructor().newInstance();
        procedure.initialize(params);
        return procedure.execute(this, userArgs);
    }

    public synchronized Object runAndWait(String commandName, Object[] args)
            throws UnknownCommandNameException, CommandFailedException {
        if (!commandName.equals(command))
            throw new UnknownCommandNameException("Неизвестная команда: " + commandName);
        try {
            return run(args);
        } catch (Exception ex) {
            throw new CommandFailedException(commandName, ex);
        }
    }

    public static void main(String[] args) {
        int exit = 0;
        try {
            System.out.println("Результат: " + run(args));
        } catch (Exception ex) {
            ex.printStackTrace();
            exit = 1;
        }
        System.exit(exit);
    }

    static Object run(String[] args) throws Exception {
        int i = 0;
        AutoMateStateHandler state = null;
        if (args.length > 1 && args[0].equals("-state")) {
            String[] handler = args[1].split("=", 2);
            state = (AutoMateStateHandler) Class.forName(handler[0]).getDeclaredConstructor().newInstance();
            state.init(handler.length > 1 ? handler[1] : null);
            i = 2;
        }
        String url = null, command = null;
        if (args.length > i + 2 && args[i].equals("-bind")) {
            url = args[i + 1];
            command = args[i + 2];
            i += 3;
        }
        if (args.length <= i)
            throw new IllegalArgumentException("usage: AutoMate [-state Class=parameter] [-bind rmi://host:port/Name Command]"
                    + " ProcedureClass [key=value ...] [arg ...]");
        Map<String, String> params = new HashMap<String, String>();
        List<Object> userArgs = new ArrayList<Object>();
        for (int a = i + 1; a < args.length; a++) {
            int eq = args[a].indexOf('=');
            if (eq > 0)
                params.put(args[a].substring(0, eq), args[a].substring(eq + 1));
            else
                userArgs.add(args[a]);
        }
        AutoMate server = new AutoMate(args[i], params, command);
        if (state != null)
            state.afterStartup();
        try {
            if (url == null)
                return server.run(userArgs.isEmpty() ? null : userArgs.toArray());
            int port = URI.create(url).getPort();
            LocateRegistry.createRegistry(port > 0 ? port : Registry.REGISTRY_PORT);
            Naming.rebind(url, UnicastRemoteObject.exportObject(server, 0));
            System.out.println("Команда " + command + " ждёт вызова на " + url);
            Thread.sleep(Long.MAX_VALUE);
            return null;
        } finally {
            if (state != null)
                state.beforeShutdown();
        }
    }
}
