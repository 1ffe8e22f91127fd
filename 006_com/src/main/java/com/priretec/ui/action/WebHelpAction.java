/*
 * Help action with a fixed name and description and optional icon settings; its actionPerformed is
 * empty, so invoking it does nothing.
 */
package com.priretec.ui.action;

import java.awt.event.ActionEvent;

/**
 *  Действие вызова справки
 */
public class WebHelpAction extends IconAction {

    /**
     * Public key name shared by other code; this class does not read it.
     */
    public static final String HELP_ID = "HelpID";

    /**
     * Both the name and the description are the same label, passed to every IconAction
     * constructor.
     */
    private static String name = "Справка";
    private static String desc = "Справка";

    /**
     * аксессор
     */
    private IMainFrameActionAccess acc;

    /**
     * Конструктор
     *
     * @param acc
     */
    public WebHelpAction(IMainFrameActionAccess acc) {
        super(name, desc);
        this.acc = acc;
    }

    /**
     * Конструктор
     *
     * @param acc
     */
    public WebHelpAction(IMainFrameActionAccess acc, String iconFile) {
        super(name, desc, iconFile);
        this.acc = acc;
    }

    /**
     * Конструктор
     *
     * @param acc
     */
    public WebHelpAction(IMainFrameActionAccess acc, String icondir, String iconFile) {
        super(name, desc, icondir, iconFile);
        this.acc = acc;
    }

    /**
     * Ничего не делает
     *
     * @param evt
     */
    public void actionPerformed(ActionEvent evt) {
    }

}
