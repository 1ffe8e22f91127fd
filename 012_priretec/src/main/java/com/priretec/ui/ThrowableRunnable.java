package com.priretec.ui;

import com.priretec.util.Msg;

/**
 * Simple realization of runnable interface to execute in case of throwing
 * expections by real work.
 */
public abstract class ThrowableRunnable implements Runnable {

    /**
     * Executes real work and reports about exceptions if it is thrown.
     */
    public void run() {
        // Catching Throwable, Errors included, means run() never throws; every failure is logged
        // and then shown to the user.
        try {
            runWork();
        } catch (Throwable ex) {
            Msg.logStackTrace(ex);
            Msg.message(Msg.ALERT, "Ошибка: " + ex);
        }
    }

    /**
     * Executes real work.
     * @throws Throwable
     */
    public abstract void runWork() throws Throwable;
}
