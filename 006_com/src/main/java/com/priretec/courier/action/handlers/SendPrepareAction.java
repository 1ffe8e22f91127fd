/*
 * Runs the send-preparation work inside a progress dialog, passing CommonActionExe this class's
 * fully qualified name.
 */
package com.priretec.courier.action.handlers;

import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

public class SendPrepareAction extends Handler {
    public SendPrepareAction(IActionAccess _acc){
        super(_acc);
    }
    
    public void execute(){
        // The dialog is owned by the window above the window that holds the parent component.
        ProgressDialog progressDialog = new ProgressDialog(UITools.getComponentOwner(acc.getParentComponent()).getOwner(), "Подготовка к отправке", "Подготовка к отправке");
        progressDialog.runWork(new CommonActionExe(acc,this.getClass().getName()));
    }
}
