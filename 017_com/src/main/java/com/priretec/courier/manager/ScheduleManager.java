package com.priretec.courier.manager;

import com.priretec.courier.manager.provider.ScheduleProvider;
import com.priretec.courier.schedule.DBMSSchedule;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

/**
 * RU: Диспетчер расписаний.
 * EN: Dispatcher of schedules.
 * 
 */
public class ScheduleManager extends Manager {
	private ScheduleProvider scheduleProvider;
	
	/**
	 * Package-private; one ScheduleProvider is created per manager, on construction.
	 */
	ScheduleManager(){
		init();
	}
	
	private void init(){
		scheduleProvider = new ScheduleProvider();
	}
	
	/**
	 * RU: Возвращает список всех доступных расписаний.
	 * EN: Returns a list of all available schedules.
	 * @return List<DBMSSchedule>
	 * @throws EDBException
	 */
	public List<DBMSSchedule> getScheduleList() throws EDBException {
		return scheduleProvider.getScheduleList(getDBMS());
	}
	
	/**
	 * RU: Возвращает расписание по системному имени.
	 * EN: Returns the schedule by the system name.
	 * @param systemName - системное имя расписания
	 * @return DBMSSchedule
	 * @throws SQLException
	 */
	public DBMSSchedule getScheduleBySystemName(String systemName) throws SQLException {
		// Looks up by system name only; this manager offers no lookup by id.
		return scheduleProvider.getScheduleBySystemName(getDBMS(), systemName);
	}

}
