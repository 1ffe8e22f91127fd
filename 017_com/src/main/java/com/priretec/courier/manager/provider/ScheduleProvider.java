/*
 * Reads schedules through the shared provider factory: the full list, or one schedule found by its
 * system name with the "BySystemName" query, which takes the name as its single parameter.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.schedule.DBMSSchedule;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

/**
 * Провайдер для расписаний
 * 
 *
 */
public class ScheduleProvider extends Provider {
   /**
    * Получить список расписаний
    */
   public List<DBMSSchedule> getScheduleList(DBMS dbms) throws EDBException {
      return getFactory().getDBMSObjectList(dbms, DBMSSchedule.class);
   }

   /**
    * Получить расписание по системному имени
    */
   public DBMSSchedule getScheduleBySystemName(DBMS dbms, String sysname) throws SQLException {
      return getFactory().getDBMSObject(dbms, DBMSSchedule.class, "BySystemName", new Object[]{sysname});
   }
}
