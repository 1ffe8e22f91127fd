/*
 * Deletes documents by running a CommonActionExe, named with this handler's class name, in a
 * progress dialog, bracketed by a packed action on the access.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

public class DeleteAction extends Handler {
    public DeleteAction(IActionAccess _acc) {
        super(_acc);
    }

    public void execute() {
        // A non-multi-doc access throws here, before the try, so no packed action is begun or
        // ended.
        IMultiDocActionAccess macc=(IMultiDocActionAccess)acc;
        try{
        macc.beginPackedAction();
        ProgressDialog progressDialog=new ProgressDialog(UITools.getComponentOwner(acc.getParentComponent()).getOwner(),"Удаление документов","Удаление документов");
        progressDialog.runWork(new CommonActionExe(acc,this.getClass().getName()));
        }finally{
            // The packed action is ended even when building the dialog or running the work throws.
            macc.endPackedAction();
        }
    }
}
