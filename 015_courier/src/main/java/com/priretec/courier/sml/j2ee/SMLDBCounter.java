package com.priretec.courier.sml.j2ee;

import com.priretec.courier.sml.SMLManager;
import com.priretec.util.DBCounterFactory;
import com.priretec.util.DBMS;
import com.priretec.util.IDBCounter;

import java.sql.SQLException;

/**
 *
 * Версия счетчика DB для обеспечение гарантированной уникальности значения счетчика
 *при использовании в многопользовательском режиме.
 *
 * */

public class SMLDBCounter implements IDBCounter {

	/**
	 * Возвращает следующее значение счетчика из БД
	 * 
	 * @param dbms Объект доступа к БД
	 * @param counterName Имя блокируемого счетчика
	 * @return Новое (последнее) значение счетчика, избежав конфликтности доступа к счетчику
	 * */
	@Override
	public int getNextValue(DBMS dbms, String counterName) throws SQLException {
		try {
			// The counter stays locked for the whole read-and-increment, so two users cannot get
			// the same value.
			SMLManager.getInstance().lockCounter(counterName);
			// The inner try starts only once the lock is held; if lockCounter fails, unLockCounter
			// is not called.
			try {
				return DBCounterFactory.getInstance().getNextValue(dbms, counterName);
			} finally {
				// This runs even when the read throws, so a failed read does not leave the counter
				// locked.
				SMLManager.getInstance().unLockCounter(counterName);	
			}
		} catch (Exception e) {
			// The interface allows only SQLException, so lock, unlock and counter failures are all
			// wrapped here, keeping the cause.
			throw (SQLException)new SQLException("Ошибка SML").initCause(e);
		}
	}


	/** 
	 * Сброс счетчика.
	 * 
	 * @param dbms Объект доступа к БД
	 * @param counterName Имя блокируемого счетчика
	 * @param tableName Имя таблицы
	 * @return Новое значение счетчика
	 * */
	 
	@Override
	public int resetCounterValue(DBMS dbms, String counterName, String tableName)
		throws SQLException {
		try {
			// Same lock order as getNextValue, so a reset cannot interleave with a concurrent read
			// of the counter.
			SMLManager.getInstance().lockCounter(counterName);
			try {
				return DBCounterFactory.getInstance().resetCounterValue(dbms, counterName, tableName);
			} finally {
				SMLManager.getInstance().unLockCounter(counterName);	
			}
		} catch (Exception e) {
			throw (SQLException)new SQLException("Ошибка SML").initCause(e);
		}
	}
}
