/*
 * Runs each submitted task once on one shared Timer, after a delay read from the database config
 * or kept at 5000 ms when reading it fails. getInstance creates the scheduler on first call, and
 * stopServices cancels the timer and sets a flag so later schedule calls do nothing.
 */
package com.priretec.courier.sml.j2ee;

import com.priretec.courier.app.Session;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Класс, представляющий таймеры с настраеваемым значением.
 */
public class SystemScheduler {
	private static SystemScheduler instance;
	private Timer timer;
	private long timeout = 5000;
	
	boolean cancelled = false;
	
    private SystemScheduler() {
		timer = new Timer();
		try {
            ConfigProp defConf = Session.getSession().getConfig();
            ConfigProp dataProp = defConf.getProperties("Database", "db.cfg");
        	timeout = dataProp.getProperty("Database.Tuning.PageTimeout", 5000);			
		} catch (IOException e) {
			Msg.logStackTrace(e);
			Msg.message(Msg.WARNING, "Ошибка настройки timeout:"+e);			
		}	
		
		
    }

    /**
     * возвращает первый экземпляр класса или создает новый
     * @return SystemScheduler 
     */
    public static SystemScheduler getInstance()
    {
    	if (instance == null)
    		instance = new SystemScheduler();
    	return instance;
    }

	public void stopServices(){
		timer.cancel();
		cancelled = true;
	}

	public void schedule(TimerTask tTask){
		if(!cancelled) {
			// Schedules a single run, timeout milliseconds from now, with no repetition.
			timer.schedule(tTask, timeout);
			cancelled = false;
		}
	}
}
