/*
 * Supplies UI actions with the currently active window as the parent for their dialogs and with
 * the current session's state holder for saved state.
 */
package com.priretec.courier.view;

import com.priretec.courier.app.Session;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.Component;
import java.util.Properties;

public class ActionAccessImpl implements IActionAccess {

    @Override
    public Component getParentComponent() {
        return UITools.getActiveWindow();
    }

    @Override
    public Properties getStateHolder() {
        return Session.getSession().getStateHolder();
    }

}
