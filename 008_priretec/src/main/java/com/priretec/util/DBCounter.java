package com.priretec.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Счетчик ключей в БД
 *
 */

public class DBCounter implements IDBCounter {	

    /**
     * Standard SQLState for a transaction rolled back by deadlock or serialization failure; only
     * this state is retried.
     */
    private static final String DEADLOCK_STATE = "40001";
    
    private void delete(String name, DBMS db) throws SQLException {
		PreparedStatement stmt = db.getStatement("Counter.delete");
		try {
			stmt.setString(1, name);
			stmt.executeUpdate();
		}
		finally {
			stmt.close();
		}
	}
    
    private void updateNull(DBMS db) throws SQLException {
		PreparedStatement stmt = db.getStatement("Counter.updateNullCounters");
		try {			
			stmt.executeUpdate();
		}
		finally {
			stmt.close();
		}
	}
    
    /**
     * The counter name is inlined as a quoted literal with single quotes doubled, and a null name
     * becomes the text null. tableName is appended as is, so it must be a bare table identifier.
     */
    private void reset(String name, String tableName, DBMS db) throws SQLException {
		StringBuffer query = new StringBuffer(db.getQuery("Counter.reset"));
		query.append('\'').append(String.valueOf(name).replace("'", "''")).append('\'');
		query.append(", MAX(ID) FROM ").append(tableName);
		PreparedStatement stmt = db.prepareStatement(query.toString());
		try {
			stmt.executeUpdate();
		}
		finally {
			stmt.close();
		}
	}
    
    /**
     * Increment and read share one transaction, so the value read is the one this call produced.
     */
    private int tryGetNextValue(DBMS db, String name) throws SQLException {
        db.openTransaction();
        try {
            // если нет такой записи в таблице counter, то она добавляется со значением 1
            incrementValue(db, name);
            int id = getValue(db, name);
            db.commitTransaction();
            return id;
        }
        finally {
            db.closeTransaction();
        }
    }
    
    /**
     * Возвращает текущее значение счетчика с указанным именем
     * 
     * @return текущее значение счетчика
     * @throws SQLException возбуждается в случае любой ошибки БД или
     *         если счетчик не найден
     * 
     */
    private int getValue(DBMS db, String name) throws SQLException {
		PreparedStatement stmt = db.getStatement("Counter.get");
		try {
		    stmt.setString(1, name);
		    ResultSet rs = stmt.executeQuery();
		    try {
				if (rs.next()) {
				    return rs.getInt(1);
				}
				else {
				    throw new SQLException(Messages.getString("DBCounter.errorReadingValue") + name);
				}
		    }
		    finally {
		        rs.close();
		    }
		}
		finally {
		    stmt.close();
		}
    }

    private void incrementValue(DBMS db, String name) throws SQLException {
        // если нет такой записи в таблице counter, то она добавляется со значением 1 
        PreparedStatement stmt = db.getStatement("Counter.increment");
        try {
            stmt.setString(1, name);
            if (stmt.executeUpdate() == 0) {
                addValue(db, name);
            }
        }
        finally {
            stmt.close();
        }
    }

    private void addValue(DBMS db, String name) throws SQLException {
        PreparedStatement stmt = db.getStatement("Counter.addNew");
        try {
            stmt.setString(1, name);
            stmt.executeUpdate();
        }
        finally {
            stmt.close();
        }
    }

    /**
     * Возвращает новое значение счетчика с указанным именем
     * 
     * @return возвращает значение атрибута после инкрементирования
     * @throws SQLException возбуждается в случае любой ошибки БД. При ошибке
     *         deadlock DEADLOCK_STATE без вложенной транзакции метод делает
     *         до трех попыток, во вложенной транзакции ошибка возбуждается сразу.
     * 
     */
    /**
     * Новое значение счетчика в транзакции подключения db (см. getNextValue).
     */
    public static int nextValue(DBMS db, String name) throws SQLException {
        return new DBCounter().getNextValue(db, name);
    }

    /**
     * Сброс счетчика на наибольший ID таблицы (см. resetCounterValue).
     */
    public static int resetCounter(DBMS db, String name, String tableName) throws SQLException {
        return new DBCounter().resetCounterValue(db, name, tableName);
    }

    @Override
    public int getNextValue(DBMS db, String name) throws SQLException {
        // At most three tries, the first plus two retries, and only for a deadlock in an automatic
        // transaction. Inside a nested transaction the outer one is already broken, so the error
        // is logged and rethrown at once. Any other SQLException is rethrown immediately.
        int attempts = 3;
        while (true) {
            try {
                return tryGetNextValue(db, name);
            }
            catch (SQLException ex) {
                if (DEADLOCK_STATE.equals(ex.getSQLState())) {
                    if (db.isAutoTransaction()) {
                        if (--attempts > 0) {
                            continue;
                        }
                    }
                    else {
                        Msg.message(Msg.ALERT, Messages.getString("DBCounter.lockInNestedTransaction"));
                    }
                }
                throw ex;
            }
        }
    }

	@Override
	public int resetCounterValue(DBMS db, String name, String tableName) throws SQLException {
        // Delete, reset and updateNull commit together or not at all, with the same deadlock retry
        // rule as getNextValue.
        int attempts = 3;
        while (attempts > 0) {
            try {
            	db.openTransaction();
            	try {
            		delete(name, db);           		
            		reset(name, tableName, db);
            		updateNull(db);
            		db.commitTransaction();
                }
                finally {
                    db.closeTransaction();
                }
            }
            catch (SQLException ex) {
                if (DEADLOCK_STATE.equals(ex.getSQLState())) {
                    if (db.isAutoTransaction()) {
                        if (--attempts > 0) {
                            continue;
                        }
                    }
                    else {
                        Msg.message(Msg.ALERT, Messages.getString("DBCounter.lockInNestedTransaction"));
                    }
                }
                throw ex;
            }
            // Leave the loop after a successful commit; only the continue above repeats it.
            break;
        }
        // The returned value comes from a normal increment after the reset, so it also consumes
        // one number.
        return getNextValue(db, name);		
	}
}
