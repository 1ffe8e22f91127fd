/*
 * Runs a BeanShell procedure with a process configuration loaded during initialisation. initialize
 * forwards all arguments to the wrapped procedure and then loads ProcessConfig from the file named
 * by the config argument, so it must run before execute.
 */
package ru.priretec.courier.deploy.common.automate;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ru.priretec.courier.auto.common.BeanShellProcedure;
import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.common.config.ProcessConfig;
import ru.priretec.courier.auto.server.ExecutionContext;

public class BSHProcedure implements Procedure
{
    private BeanShellProcedure proc = new BeanShellProcedure();
    private ProcessConfig processConfig;

    public BSHProcedure()
    {
        super();
    }

    public void initialize(Map args) throws ProcedureInitializationException
    {
        proc.initialize(args);
        String configFileName = (String) args.get("config");
        try
        {
            // A missing config argument makes new File(null) throw NullPointerException, which is
            // caught and wrapped here like any other load failure.
            processConfig = ProcessConfig.getInstance(new File(configFileName));
        }
        catch (Exception ex)
        {
            throw new ProcedureInitializationException(ex, ex.toString());
        }
    }

    public Object execute(ExecutionContext context, Object[] userArgs) throws Exception
    {
        // A fresh map on each call exposes the configuration as processConfigObj and the context
        // as CONTEXT.
        Map vars = new HashMap();
        vars.put("processConfigObj", processConfig);
        vars.put("CONTEXT", context);
        return proc.execute(vars);
    }
}
