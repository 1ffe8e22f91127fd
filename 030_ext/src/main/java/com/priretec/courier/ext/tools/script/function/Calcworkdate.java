/*
 * Finds the working day that lies offset working days from a date, using a schedule analyzer, and
 * stores it as a Date in value. The overloads without a name load the schedule manager from
 * config/schedule.xml. The overload with a name looks the schedule up by system name through the
 * session's core manager. Both paths then make the same analyzer call and handle failures the same
 * way.
 */
package com.priretec.courier.ext.tools.script.function;

import com.priretec.courier.app.Session;
import com.priretec.courier.schedule.DBMSSchedule;

import java.math.BigDecimal;
import java.util.Calendar;

import ru.priretec.clf.Log;
import ru.priretec.schedule.ScheduleAnalyzer;
import ru.priretec.schedule.ScheduleManager;

public class Calcworkdate extends DefaultDateFunction{
  
  public void init(java.util.Date date, int offset){
    calc(date, offset);
  }
  
  public void init(java.util.Date date, BigDecimal offset){
    // Fractional offsets are truncated by intValue, so 1.9 counts as one working day.
    calc(date, offset.intValue());
  }
  
  public void init(CharSequence name, java.util.Date date, BigDecimal offset){
    calc(name.toString(), date, offset.intValue());
  }
  
  private void calc(java.util.Date date, int offset) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    try{
      ScheduleManager manager = ScheduleManager.getScheduleManager("config/schedule.xml", null);
      ScheduleAnalyzer analyzer = manager.getScheduleAnalyzer();
      value = analyzer.getWorkingDay(calendar, offset).getTime();
    } catch (Exception exc) {
      Log logger = Log.getLogger(getClass().getName());
      logger.severe(exc.getMessage(), exc);
      // Any failure while loading the schedule or computing the day is logged at severe level and
      // rethrown unchecked with its cause, so value is left unset.
      throw new IllegalStateException(exc.getMessage(), exc);
    }
  }
  
  private void calc(String name, java.util.Date date, int offset) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    try{
      DBMSSchedule dbmsSchedule = 
          Session.getCoreManager().getScheduleManager().getScheduleBySystemName(name);
      ScheduleManager manager = dbmsSchedule.getScheduleManager();
      ScheduleAnalyzer analyzer = manager.getScheduleAnalyzer();
      value = analyzer.getWorkingDay(calendar, offset).getTime();
    } catch (Exception exc) {
      Log logger = Log.getLogger(getClass().getName());
      logger.severe(exc.getMessage(), exc);
      throw new IllegalStateException(exc.getMessage(), exc);
    }
  }

}
