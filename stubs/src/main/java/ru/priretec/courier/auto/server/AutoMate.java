/*
 * Stand-in for the automation server, which is not in the repository and is not rebuilt. It
 * schedules nothing: given a procedure class and its key=value arguments it creates the
 * procedure, initialises it, runs it once with an execution context that prints the progress,
 * and prints the result. Other arguments are handed to the procedure as its user arguments.
 * "-state Class=parameter" runs an AutoMateStateHandler (e.g. CourierStateHandler: login and
 * logout) around the procedure.
 */
package ru.priretec.courier.auto.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.courier.auto.common.AutoMateStateHandler;
import ru.priretec.courier.auto.common.Procedure;

public class AutoMate implements ExecutionContext {

    public void progress(String message) {
        System.out.println(message);
    }

    public void progress(String message, int current, int total) {
        System.out.println("[" + current + "/" + total + "] " + message);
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
        if (args.length <= i)
            throw new IllegalArgumentException("usage: AutoMate [-state Class=parameter] ProcedureClass [key=value ...] [arg ...]");
        Procedure procedure = (Procedure) Class.forName(args[i]).getDeclaredConstructor().newInstance();
        Map<String, String> params = new HashMap<String, String>();
        List<Object> userArgs = new ArrayList<Object>();
        for (i++; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0)
                params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
            else
                userArgs.add(args[i]);
        }
        if (state != null)
            state.afterStartup();
        try {
            procedure.initialize(params);
            return procedure.execute(new AutoMate(), userArgs.isEmpty() ? null : userArgs.toArray());
        } finally {
            if (state != null)
                state.beforeShutdown();
        }
    }
}
