/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): the logged and the unlogged actions of an organisation.
 */
package ru.priretec.ccee.logger;

public class LogActionMap implements java.io.Serializable {

    private Action[] enabledLogActions = new Action[0];
    private Action[] disabledLogActions = new Action[0];

    public Action[] getEnabledLogActions() {
        return enabledLogActions;
    }

    public Action[] getDisabledLogActions() {
        return disabledLogActions;
    }

    public void enableLog(Action[] actions) {
        enabledLogActions = actions;
    }

    public void disableLog(Action[] actions) {
        disabledLogActions = actions;
    }
}
