/*
 * Adds a FileFormat row by direct SQL when the exchange manager cannot find a format with the
 * given system name. The ID is one above the current maximum, and the other three columns come
 * from the setters. Errors during insertion are shown to the user in a message box and then raised
 * as a RuntimeException.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.ui.MsgBox;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AddDBExchangeFormat extends Task {
	
	private String systemName;
	private String name;
	private String className;
	
	String INSERT_FILE_FORMAT = "INSERT INTO FileFormat (ID,SystemName ,Name, ClassName)  VALUES (?, ?, ?, ?)";
	String SELECT_COUNT = "SELECT MAX(ID) FROM FileFormat";
	
	/**
	 * @param systemName the systemName to set
	 */
	public void setSystemname(String systemName) {
		this.systemName = systemName;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @param className the className to set
	 */
	public void setClassname(String className) {
		this.className = className;
	}


	@Override
	public void execute() throws UpdateException {
		
		try {
			Session.getCoreManager()
				.getExchangeManager().getDBExchangeFormatBySystemName(systemName);
		} catch (SQLException e) {
			// Only an SQLException from the lookup leads here; insertRow throws no checked
			// exception, so no wrapping is needed.
			insertRow();
		}
		
	}
	
	/**
	 * Any failure here, including from the ID query, is shown in an error box and rethrown as an
	 * unchecked exception, so execute does not finish normally.
	 */
	void insertRow() {
		DBMS db = DBMS.getSystemDBMS();
		
	    PreparedStatement stmt = null;
	    
	    try{
	    	try{
	    		stmt = db.prepareStatement(INSERT_FILE_FORMAT);
	    	
	    		// getCount runs its own query before the insert; if it fails, its ECheckFailed is
	    		// caught by the outer handler like any other error.
	    		stmt.setInt(1, getCount());
	    		stmt.setString(2, systemName);
	    		stmt.setString(3, name);
	    		stmt.setString(4, className);
	    		stmt.execute();
	    	}
	    	finally {
	    		if( stmt != null ){
	    			stmt.close();
	    		}
	    	}
	    }
	    catch (Exception e) {
			MsgBox.showErrorMessage("Ошибка выполнения запроса: "+INSERT_FILE_FORMAT, e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns MAX(ID) plus one, for example 12 for a largest ID of 11. An empty table gives 1,
	 * because MAX is NULL and getInt reads it as 0. Any failure becomes ECheckFailed, with the
	 * original exception as its cause.
	 */
	public int getCount() throws ECheckFailed {
		int count = 1;
		DBMS db = DBMS.getSystemDBMS();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		
		try{
			try{
				stmt = db.prepareStatement(SELECT_COUNT);	    	
				rs = stmt.executeQuery();
				while (rs.next()) {
					count = count + rs.getInt(1);
				}
				return count;
			}
			finally {
				if (stmt!=null) {
					stmt.close();
				}
			}
	    }
	    catch (Exception e) {
			throw (ECheckFailed)new ECheckFailed( e.getMessage() ).initCause( e );
		}
	}

}
