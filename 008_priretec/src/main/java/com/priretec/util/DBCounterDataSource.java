/*
 * Hands out the next value of a named counter, running each attempt on a new connection from
 * db.createConnection(). An attempt increments the counter row, or inserts it and reports 1 when
 * no row matched; otherwise it reads the value back, then commits. Any SQLException rolls the
 * attempt back and retries on a new connection, eleven attempts at most. Resetting is not
 * supported.
 */
package com.priretec.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBCounterDataSource implements IDBCounter {

    /**
     * Возвращает новое значение счетчика с указанным именем
     * 
     * @return возвращает значение атрибута после инкрементирования
     * @throws SQLException возбуждается в случае любой ошибки БД, если
     *         она повторяется во всех попытках (первая и еще десять повторных).
     * 
     */
    @Override
    public int getNextValue(DBMS db, String name) throws SQLException {

    	// Counts down from 10 to 0, so there are eleven attempts; only the last failure is
    	// rethrown.
    	int attempts = 10;
   		int result = 0;
   		
    	while (attempts >= 0) {
    		
    		// The finally block closes this connection on every path, including the break after
    		// success.
    		Connection con = db.createConnection();
    		
            try {
            	result = tryGetNextValue(db, con, name);
            	break;
            }
            catch (SQLException e) {
            	// Discards the failed attempt's uncommitted changes before the connection is
            	// closed.
            	con.rollback();
				if (attempts == 0) {
					throw e;
				}
            }
            finally {
            	con.close();
            }
            --attempts;         
    	}
    	
        return result;	
    }

    
    private int tryGetNextValue(DBMS db, Connection con, String name) throws SQLException {

    	int result = 0;
    	// Manual commit keeps the increment and the read (or the insert) in one transaction.
    	con.setAutoCommit(false);
    	
        // READ_COMMITTED (2) - Предупреждает грязное считывание,
		// неповторяемое считывание и фантомные строки возможны.
		con.getTransactionIsolation();
		con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		try {
	        // если нет такой записи в таблице counter, то она добавляется со значением 1
			if (updateCounter(db, con, name) == 0) {
				// A newly inserted counter counts as 1, and insertCounter returns that constant
				// without reading the row.
				result = insertCounter(db, con, name);				
			} else {
				result = selectCounter(db, con, name);				
			}
			con.commit();
		}
		finally {
			con.setAutoCommit(true);
		}

		return result;
	}
    
    
    /**
     * Returns the update count; 0 means no counter row with this name exists yet.
     */
    private int updateCounter(DBMS db, Connection con, String name) throws SQLException {
    	
		String queryUpdate = db.getQuery("Counter.increment");
		PreparedStatement stmt = con.prepareStatement(queryUpdate);
		try {
			stmt.setString(1, name);
			return stmt.executeUpdate();
		}
		finally {
			stmt.close();
		}
    }

    private int selectCounter(DBMS db, Connection con, String name) throws SQLException {
        
		String querySelect = db.getQuery("Counter.get");    	
	    PreparedStatement stmt = con.prepareStatement(querySelect);

	    try {
			stmt.setString(1, name);
		    ResultSet rs = stmt.executeQuery();
		    try {
				if (rs.next()) {
				    return rs.getInt(1);
				}
				else {
				    // A missing row is raised as an SQLException, so getNextValue rolls back and
				    // tries again.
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

    private int insertCounter(DBMS db, Connection con, String name) throws SQLException {

        String queryInsert = db.getQuery("Counter.addNew");		
	    PreparedStatement stmt = con.prepareStatement(queryInsert);

	    try {
			stmt.setString(1, name);
            stmt.executeUpdate();
		}
		finally {
		    stmt.close();
		}	

        return 1;    	
    }    
    
	@Override
	public int resetCounterValue(DBMS db, String name, String tableName) throws SQLException {
		throw new UnsupportedOperationException("method resetCounterValue is unsupported");
	}
}
