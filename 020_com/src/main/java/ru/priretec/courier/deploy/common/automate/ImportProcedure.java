/*
 * Runs one configured import system as an automated procedure and serves as that import's progress
 * indicator. initialize reads either a numeric index or a system name from its arguments, and
 * execute resolves the import system, makes sure the session has a current organisation and calls
 * importDoc with this object. Progress callbacks only store the size and position, and
 * setProcessedInfo sends them with the text to the execution context.
 */
package ru.priretec.courier.deploy.common.automate;

import com.priretec.courier.app.Session;
import com.priretec.courier.exchange.ImportSystem;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Component;
import java.util.Map;

import ru.priretec.clf.Log;
import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.server.ExecutionContext;

public class ImportProcedure implements Procedure, IProgressIndicator
{
    private static Log logger = Log.getLogger(ImportProcedure.class.getName());
    private ImportSystem isys;
    private ExecutionContext context;
    /**
     * -1 means no index was given, so execute looks the system up by its importSystem name
     * instead.
     */
    private int index = -1;
    private int size;
    private int current;
    private String systemName;

    public ImportProcedure()
    {
        super();
    }

    public void initialize(Map args) throws ProcedureInitializationException
    {
        logger.fine("ImportProcedure.initialize");
        String iSysIndex = (String) args.get("importIndex");
        logger.fine("Система импорта: " + iSysIndex);
        // An absent or empty importIndex keeps -1; a non-numeric value such as "x" fails
        // initialisation.
        if (iSysIndex != null && iSysIndex.length() != 0)
            try
            {
                index = Integer.parseInt(iSysIndex);
            }
            catch (NumberFormatException ex)
            {
                logger.warning("Ошибка: ", ex);
                throw new ProcedureInitializationException(ex, ex.toString());
            }
        systemName = (String) args.get("importSystem");
    }

    public Object execute(ExecutionContext _context, Object[] userArgs) throws Exception
    {
        // A given index takes precedence over importSystem when both arguments are present.
        if (index != -1)
            isys = (ImportSystem) ImportSystem.getImportSystems().get(index);
        else
            isys = ImportSystem.getImportSystem(systemName);
        logger.fine("ImportProcedure.execute");
        // импорт идет в текущую организацию: без нее - первая доступная пользователю
        if (Session.getSession().getCurrentOrg() == null)
            Session.getSession().setCurrentOrg(Session.getCoreManager().getOrgManager()
                    .getLocalOrgsByUser(Session.getSession().getCurrentUser()).get(0));
        // Stored before importDoc runs, because setProcessedInfo reports through it.
        context = _context;
        String res = "Импортировано: " + isys.importDoc(this);
        logger.info(res);
        return res;
    }

    public Component getParentComponent()
    {
        return null;
    }

    public void setProcessedInfo(String info)
    {
        // Sends the last stored values, so after setSize(10) and setProgress(3) the text is
        // reported as 3 of 10; setProgress on its own reports nothing.
        context.progress(info, current, size);
    }

    public void setSize(int _size)
    {
        size = _size;
    }

    public void setProgress(int _current)
    {
        current = _current;
    }

    public boolean isCancelled()
    {
        // Cancellation is never signalled, so an import runs until importDoc returns.
        return false;
    }

    public void checkCancelled() throws EUserCancelled
    {

    }

    public void setCancelAction(Runnable action)
    {

    }
}
