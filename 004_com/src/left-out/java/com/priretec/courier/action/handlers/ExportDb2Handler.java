/*
 * Runs the ExportDbToDb2 task in a ProgressDialog owned by the parent component's window with a
 * ProcessResultCollector listening to it, then shows the collected results.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;

/**
 * <p>Description: Команда экспорта базы данных в DB2</p>
 */
public class ExportDb2Handler extends Handler {
    
    public ExportDb2Handler(IActionAccess _acc) {
        super(_acc);
    }

    @Override
    public void execute() {
        Window owner = UITools.getComponentOwner(acc.getParentComponent());
        ProgressDialog dlg = new ProgressDialog(owner, TITLE, TITLE);
        ExportDbToDb2 exportDB = new ExportDbToDb2(acc, dlg);
        ProcessResultCollector resultCollector = new ProcessResultCollector(ERROR_TITLE);
        // The collector is attached before runWork starts the task, so it receives everything the
        // task reports.
        exportDB.addProcessListener(resultCollector);
        dlg.runWork(exportDB);
        resultCollector.showResults(acc);
    }

    static final String TITLE = "Экспорт базы в DB2";
    static final String ERROR_TITLE = "Ошибка экспорта";
}
