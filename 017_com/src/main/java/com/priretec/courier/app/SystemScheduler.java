/*
 * Provides one shared java.util.Timer that runs each submitted TimerTask once. The delay, in
 * milliseconds, comes from the PageTimeout tuning setting of the database configuration.
 * getInstance creates the instance on first use. stopServices cancels the timer, after which
 * java.util.Timer rejects further schedule calls with IllegalStateException.
 */
package com.priretec.courier.app;

import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SystemScheduler {
    private static SystemScheduler instance;
    private Timer timer = null;
    private long timeout = 5000;

    private SystemScheduler() {
        timer = new Timer();
        try {
            ConfigProp defConf = ConfigProp.getDefaultConfig();
            ConfigProp dataProp = defConf.getProperties("Database", "db.cfg");
            // On IOException this line is skipped, and the field keeps its initial 5000.
            timeout = dataProp.getProperty("Database.Tuning.PageTimeout", 5000);
        } catch (IOException e) {
            Msg.logStackTrace(e);
            Msg.message(Msg.WARNING, "Ошибка настройки timeout:" + e);
        }
    }

    public static SystemScheduler getInstance() {
        if (instance == null) {
            instance = new SystemScheduler();
        }
        return instance;
    }

    public void stopServices() {
        timer.cancel();
    }

    public void schedule(TimerTask tTask) {
        timer.schedule(tTask, timeout);
    }
}
