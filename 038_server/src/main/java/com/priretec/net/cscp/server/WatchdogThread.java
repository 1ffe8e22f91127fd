/*
 * Until the thread counter signals termination, asks CSClient every half second to bury a client
 * idle longer than the configured timeout.
 */
package com.priretec.net.cscp.server;

import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;
import com.priretec.util.ThreadCounter;

/** Watchdog thread */
public class WatchdogThread extends Thread {
    private int timeout;
    private ThreadCounter thrCounter;
    
    /** Constructor */
    public WatchdogThread(ConfigProp prop, ThreadCounter thrCounter) {
        super("WatchdogThread");
        this.thrCounter = thrCounter;
        // The setting is in seconds and kept in milliseconds, e.g. 60 becomes 60000.
        timeout = prop.getProperty("Timeout", 60) * 1000;
    }

    /** @see java.lang.Runnable#run */
    public void run() {
        try {
            thrCounter.threadStarted(this);
            while (!thrCounter.isTermination()) {
                try {
                    CSClient.buryDead(timeout);
                } catch (RuntimeException e) {
                    Msg.logStackTrace(e);
                }
                sleep(500);
            }
		} catch (Exception e) {
		} finally {
            thrCounter.threadStopped(this);
		}
   }
}
