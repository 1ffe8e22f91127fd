/*
 * Maps the loading callbacks onto Msg levels: stages and information become DIAGNOSTIC, warnings
 * become WARNING, and both error forms become ALERT.
 */
package com.priretec.net.cscp.server.security;

import com.priretec.util.Msg;
import com.priretec.util.startup.StintListenerAdapter;

/**
 * Выводит сообщения этапов загрузки криптопровайдеров на консоль и в журнал.
 */
public class StintListenerImpl extends StintListenerAdapter {

    /**
     * The stage number n is not used; only the description text is reported.
     */
    public void nextStage(String desc, int n) {
        Msg.message(Msg.DIAGNOSTIC, desc);
    }

    public void information(String msg) {
        Msg.message(Msg.DIAGNOSTIC, msg);
    }

    public void warning(String msg) {
        Msg.message(Msg.WARNING, msg);
    }

    public void error(String msg) {
        Msg.message(Msg.ALERT, msg);
    }

    /**
     * The exception's text is appended to the message, and its stack trace is logged separately.
     */
    public void error(String msg, Throwable ex) {
        Msg.message(Msg.ALERT, msg + ": " + ex);
        Msg.logStackTrace(ex);
    }
}
