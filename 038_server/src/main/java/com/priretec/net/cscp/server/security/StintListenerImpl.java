package com.priretec.net.cscp.server.security;

import com.priretec.util.Msg;
import com.priretec.util.startup.StintListenerAdapter;

/**
 * Выводит сообщения этапов загрузки криптопровайдеров на консоль и в журнал.
 */
public class StintListenerImpl extends StintListenerAdapter {

    public void nextStage(String desc, int n) {
        Msg.message(3, desc);
    }

    public void information(String msg) {
        Msg.message(3, msg);
    }

    public void warning(String msg) {
        Msg.message(2, msg);
    }

    public void error(String msg) {
        Msg.message(1, msg);
    }

    public void error(String msg, Throwable ex) {
        Msg.message(1, msg + ": " + ex);
        Msg.logStackTrace(ex);
    }
}
