/*
 * Opens the update setup form, owned by the window that holds the action's parent component.
 */
package com.priretec.courier.action.handlers;

import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import ru.priretec.courier.util.update.form.UpdateSetupForm;

public class SetupUpdateHandler extends Handler {
    public SetupUpdateHandler(IActionAccess _acc){
        super(_acc);
    }
    
    public void execute(){
	UpdateSetupForm dialog = new UpdateSetupForm(UITools.getComponentOwner(acc.getParentComponent()));
	dialog.setVisible(true);
    }
}
