package com.priretec.courier.action.handlers;

import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

public class OpenAttachAction extends Handler {

    /**
     * Создаёт новый экземпляр обработчика OpenAttachAction
     *
     * @param acc интерфейс получения доступа к объектам пользовательского интерфейса
     */
    public OpenAttachAction(IActionAccess acc) {
        super(acc);
    }

    /**
     * Выполняет обработчик, вызывается при активизации элемента управления
     */
    @Override
    public void execute() {
        // The progress dialog is owned by the owner of the window that contains the parent
        // component.
        ProgressDialog progressDialog = new ProgressDialog(UITools.getComponentOwner(acc.getParentComponent()).getOwner(),
                "Открытие вложения документа", "Открытие вложения документа");
        // The work runs inside the progress dialog, and this class's name is passed to
        // CommonActionExe.
        progressDialog.runWork(new CommonActionExe(acc, this.getClass().getName()));
    }
}
