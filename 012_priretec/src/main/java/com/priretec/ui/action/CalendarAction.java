package com.priretec.ui.action;

import com.priretec.ui.CalendarDialog;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Properties;

/**
 * Action to show the calendar dialog.
 */
public class CalendarAction extends IconAction {
    private IMainFrameActionAccess acc;
    private static String name = "Календарь";
    private static String desc = "Календарь";

    /**
     * @param _acc main frame action access.
     */
    public CalendarAction(IMainFrameActionAccess _acc) {
        super(name, desc);
        acc = _acc;
        setupAccelerator();
    }

    /**
     * @param _acc main frame action access.
     * @param iconFile assigns same as the icon and small icon name.
     */
    public CalendarAction(IMainFrameActionAccess _acc, String iconFile) {
        super(name, desc, iconFile);
        acc = _acc;
        setupAccelerator();
    }

    /**
     * @param _acc main frame action access.
     * @param icondir assigns directory of icon and small icon.
     * @param iconFile assigns same as the icon and small icon name.
     */
    public CalendarAction(IMainFrameActionAccess _acc, String icondir,
                       String iconFile) {
        super(name, desc, icondir, iconFile);
        acc = _acc;
        // setupAccelerator installs nothing here; a subclass may override it to add one.
        setupAccelerator();
    }

    /**
     * Sets up accelerator keys.
     */
    protected void setupAccelerator() {
    }

    /**
     * Shows the calendar dialog with its restored state.
     * @param evt - message to execute action.
     */
    public void actionPerformed(ActionEvent evt) {
        Properties state = acc.getStateHolder();
        // Any owner that is not a Frame is cast to Dialog, so the owner must be one of the two.
        Window owner = UITools.getComponentOwner(acc.getParentComponent());
        CalendarDialog d;
        if( owner instanceof Frame )
            d = new CalendarDialog((Frame)owner, false);
        else
            d = new CalendarDialog((Dialog)owner, false);
        // A new dialog is made on each call and restored from the shared holder under
        // "CalendarDialog" before it is shown.
        d.restoreState(state, "CalendarDialog");
        d.setVisible(true);
    }

}
