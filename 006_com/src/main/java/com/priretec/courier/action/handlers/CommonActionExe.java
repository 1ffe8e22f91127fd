/*
 * Runs a module-specific action as a background task. The implementation class name is the given
 * base name followed by the module name of the session's current organisation. That class is
 * loaded and created with its no-argument constructor. If this fails, the user is told the
 * function is not supported for the module and nothing runs; otherwise the action executes with
 * the task's indicator.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import javax.swing.JOptionPane;

public class CommonActionExe extends CourierCoreTask {
    private final IActionAccess acc;
    private final String className;

    protected CommonActionExe(IActionAccess acc, String className) {
        super("");
        this.acc = acc;
        this.className = className;
    }

    public void run() {
        String moduleName = OrgLoaderService.getInstance().getModuleName(Session.getSession().getCurrentOrg());
        ICommonAction iCommonAction;
        try {
            // With base name X and module name M, class XM is loaded; a class that does not
            // implement ICommonAction fails the cast and takes the same path.
            iCommonAction = (ICommonAction) Class.forName(className + moduleName).newInstance();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(UITools.getComponentOwner(this.acc.getParentComponent()), "Для выбранного модуля данный функционал не поддерживается", "Внимание!", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        iCommonAction.execute(acc, indicator);
    }
}
