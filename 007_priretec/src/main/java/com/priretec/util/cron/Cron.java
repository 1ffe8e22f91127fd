/*
 * Runs a background thread that wakes every delay milliseconds (60000 by default) and fires each
 * registered listener whose schedule matches the current time. addListener wraps the listener and
 * its schedule string in a CronTable and starts the thread on the first registration. stopTimer
 * clears the running flag, so the loop ends at its next check after the current sleep.
 */
package com.priretec.util.cron;

import com.priretec.util.Msg;

import java.util.Date;
import java.util.Vector;

public class Cron extends Thread {
    private Vector cron_tables;
    private volatile boolean isRunning = false;
    private long delay = 60000;

    private class CronTable {
        private TimeTable table;
        private ICronListener cron_listener;

        public CronTable(ICronListener listener, String shedule_string) {
            cron_listener = listener;
            table = new TimeTable(shedule_string);
            // This resolves to the enclosing thread's setName, so each registration renames the
            // Cron thread itself.
            setName("Cron thread");
        }

        public void Shedule() {
            if (table.isWorkingHours(new Date())) {
                cron_listener.CronEvent();
            }
        }
    }

    public void start() {
        isRunning = true;
        super.start();
    }

    public void stopTimer() {
        isRunning = false;
    }

    public void addListener(ICronListener client, String shedule_string) {
        if (cron_tables == null) {
            cron_tables = new Vector();
        }
        cron_tables.addElement(new CronTable(client, shedule_string));
        // Thread.start throws if called on a thread that has already started, so only the first
        // registration starts it.
        if (getState() == Thread.State.NEW){
            start();
        }
    }

    public void run() {
        CronTable cron_table;
        try {
            // isRunning is volatile, so a stopTimer call from another thread is seen here.
            while (isRunning) {
                sleep(delay);
                if (cron_tables == null) continue;
                for (int i = 0; i < cron_tables.size(); i++) {
                    cron_table = (CronTable) cron_tables.elementAt(i);
                    cron_table.Shedule();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends the loop for good; the exception text is only logged.
            Msg.message(Msg.DIAGNOSTIC, e.toString());
        }
    }
}
