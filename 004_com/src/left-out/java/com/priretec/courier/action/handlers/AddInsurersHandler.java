/*
 * Runs the AddInsurers task inside a ProgressDialog owned by the parent component's window, then
 * shows whatever the ProcessResultCollector gathered from it.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;

/**
 * <p>Description: Команда добавления зарегистрированных страхователей в корреспонденты</p>
 */
public class AddInsurersHandler extends Handler {
    
    public AddInsurersHandler(IActionAccess _acc) {
        super(_acc);
    }

    @Override
    public void execute() {
        Window owner = UITools.getComponentOwner(acc.getParentComponent());
        ProgressDialog dlg = new ProgressDialog(owner, TITLE, TITLE);
        AddInsurers exportDB = new AddInsurers(acc, dlg);
        ProcessResultCollector resultCollector = new ProcessResultCollector(ERROR_TITLE);
        // The collector is subscribed before runWork, so results reported while the task runs
        // reach it.
        exportDB.addProcessListener(resultCollector);
        dlg.runWork(exportDB);
        resultCollector.showResults(acc);
    }

    static final String TITLE = "Добавление зарегистрированных c\u0442рахователей в корреспонденты";
    static final String ERROR_TITLE = "Ошибка";
}
