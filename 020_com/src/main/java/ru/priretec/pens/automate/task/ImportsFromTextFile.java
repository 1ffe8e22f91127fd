/*
 * Runs one import system as an automated procedure. initialize takes the import system name from
 * the "import" entry of its map and looks the system up. execute then makes sure a current
 * organization is set and runs the import, passing itself as the progress indicator. The indicator
 * methods do nothing, give no parent component and never report cancellation, so the import runs
 * without any user interface.
 */
package ru.priretec.pens.automate.task;

import com.priretec.courier.app.Session;
import com.priretec.courier.exchange.EUnknownSystem;
import com.priretec.courier.exchange.ImportSystem;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Component;
import java.util.Map;

import ru.priretec.clf.Log;
import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.server.ExecutionContext;

public class ImportsFromTextFile implements Procedure, IProgressIndicator
{

    private String importName;
    private static Log logger = Log.getLogger(ImportsFromTextFile.class.getName());
    ImportSystem importSystem ;

    public void init(String importNameArg) throws ProcedureInitializationException
    {
        importName = importNameArg;
    }

    public Component getParentComponent() {
        return null;
    }

    public void setProcessedInfo(String str) {
    }

    public void setSize(int i) {
    }

    public void setProgress(int i) {}

    /**
     * Always false, so the import cannot be cancelled from here.
     */
    public boolean isCancelled() {
        return false;
    }

    public void checkCancelled() throws EUserCancelled {}

    public void setCancelAction(Runnable runnable) {
    }

    public void initialize(Map map) throws ProcedureInitializationException {
        // система импорта - аргумент import, как в файле задания (TaskList)
        init((String) map.get("import"));
        try {
            // If the name is unknown, the exception is only printed and importSystem stays unset.
            importSystem = ImportSystem.getImportSystem(importName);
        } catch (EUnknownSystem eUnknownSystem){
            eUnknownSystem.printStackTrace(System.out);
        }
    }

    public Object execute(ExecutionContext executionContext, Object[] objects) throws Exception {

        // Stays 0 when the import throws, so 0 is what callers get on failure.
        int importedId = 0;
        // импорт идет в текущую организацию: без нее - первая доступная пользователю
        if (Session.getSession().getCurrentOrg() == null)
            Session.getSession().setCurrentOrg(Session.getCoreManager().getOrgManager()
                    .getLocalOrgsByUser(Session.getSession().getCurrentUser()).get(0));
        try {
            importedId = importSystem.importDoc(this);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        logger.fine("Импорт окончен,  импортирован документ с ID: "+importedId);
		return new Integer(importedId);
    }
}
