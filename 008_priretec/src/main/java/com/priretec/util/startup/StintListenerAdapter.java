package com.priretec.util.startup;

import java.net.PasswordAuthentication;

/**
 * Пустая реализация IStintListener: сообщения этапов никуда не выводятся.
 */
public class StintListenerAdapter implements IStintListener {

    public void nextStage(String desc, int n) {
    }

    public void information(String msg) {
    }

    public void warning(String msg) {
    }

    public void error(String msg) {
    }

    public void error(String msg, Throwable ex) {
    }

    /**
     * @return {@code null} - запрашивать не у кого.
     */
    public PasswordAuthentication requestAuthentication() {
        return null;
    }
}
