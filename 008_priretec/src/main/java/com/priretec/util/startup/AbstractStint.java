/*
 * Base for startup stints that forwards every progress, message and authentication call to one
 * listener. Subclasses and groups report through these methods, and composite stints override
 * nextStage to renumber stages before they reach the listener.
 */
package com.priretec.util.startup;

import java.net.PasswordAuthentication;

public abstract class AbstractStint implements IStint, IStintListener {
    private transient IStintListener listener = new StintListenerAdapter();

    /**
     * Replaces rather than adds, so only the most recently set listener receives calls.
     */
    public void addStintListener(IStintListener stintListener) {
        listener = stintListener;
    }

    public void removeStintListener(IStintListener stintListener) {
        if (listener == stintListener)
            listener = null;
    }

    public void information(String msg) {
        listener.information(msg);
    }

    public void warning(String msg) {
        listener.warning(msg);
    }

    public void error(String msg) {
        listener.error(msg);
    }

    public void error(String msg, Throwable ex) {
        listener.error(msg, ex);
    }

    public void nextStage(String desc, int n) {
        listener.nextStage(desc, n);
    }

    public PasswordAuthentication requestAuthentication() {
        return listener.requestAuthentication();
    }
}
