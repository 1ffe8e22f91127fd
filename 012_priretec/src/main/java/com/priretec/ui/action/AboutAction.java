package com.priretec.ui.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Action to show information about application.
 */
public class AboutAction extends IconAction {
    private IMainFrameActionAccess acc;
    /**
     * Label and tooltip are shared by every constructor.
     */
    private static String name = "О программе";
    private static String desc = "Информация о программе";

    /**
     * @param _acc main frame action access.
     */
    public AboutAction(IMainFrameActionAccess _acc) {
        super(name, desc);
        acc = _acc;
        // Called after super in each constructor, so a subclass override of setupAccelerator can
        // replace or drop Shift+F1.
        setupAccelerator();
    }

    /**
     * @param _acc main frame action access.
     * @param iconFile assigns same as the icon and small icon name.
     */
    public AboutAction(IMainFrameActionAccess _acc, String iconFile) {
        super(name, desc, iconFile);
        acc = _acc;
        setupAccelerator();
    }

    /**
     * @param _acc main frame action access.
     * @param icondir assigns directory of icon and small icon.
     * @param iconFile assigns same as the icon and small icon name.
     */
    public AboutAction(IMainFrameActionAccess _acc, String icondir,
                       String iconFile) {
        super(name, desc, icondir, iconFile);
        acc = _acc;
        setupAccelerator();
    }

    /**
     * Sets up accelerator keys.
     */
    protected void setupAccelerator() {
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1,
                                                         KeyEvent.SHIFT_MASK));
    }

    /**
     * Shows information about application.
     * @param evt - message to execute action.
     */
    public void actionPerformed(ActionEvent evt) {
        // acc is used unchecked and must be set.
        acc.showAbout();
    }

}
