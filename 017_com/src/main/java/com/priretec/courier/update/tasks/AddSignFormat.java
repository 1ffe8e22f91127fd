/*
 * Adds a SignFormat row by direct SQL when the sign manager's lookup by system name throws
 * SQLException. The ID is one above the largest stored ID, and the system name, name, class name
 * and legacy flag come from the setters. Insert errors are shown in a message box and then raised
 * as an unchecked exception.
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

public class AddSignFormat extends Task {
	
	private String 			systemName;
	private String 			name;
	private String 			className;
	private String 			legacySupport;
	
	String INSERT_SIGN_FORMAT = "INSERT INTO SignFormat (ID,SystemName ,Name, ClassName, LegacySupport)  VALUES (?, ?, ?, ?, ?)";
	String SELECT_COUNT = "SELECT MAX(ID) FROM SignFormat";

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
	
	/**
	 * @param legacySupport the legacySupport to set
	 */
	public void setLegacysupport(String legacySupport) {
		this.legacySupport = legacySupport;
	}	
	
	@Override
	public void execute() throws UpdateException {
		
		try {
			Session.getCoreManager()
				.getSignManager().getSignFormat(systemName);
		} catch (SQLException e) {
			// A lookup that returns normally means the format exists, and nothing is written.
			insertRow();
		}

	}
	
	/**
	 * Every failure, including from the ID query, shows an error box and is rethrown as an
	 * unchecked exception, so execute does not finish normally.
	 */
	void insertRow() {
		DBMS db = DBMS.getSystemDBMS();
		
	    PreparedStatement stmt = null;
	    
	    try {
	    	try {
	    		stmt = db.prepareStatement(INSERT_SIGN_FORMAT);
	    	
	    		// getCount runs before the insert with its own statement; its ECheckFailed falls
	    		// into the outer catch like any other error.
	    		stmt.setInt(1, getCount());
	    		stmt.setString(2, systemName);
	    		stmt.setString(3, name);
	    		stmt.setString(4, className);
	    		// setLegacysupport must have been called. "TRUE" or "true" stores true, and any
	    		// other text stores false.
	    		stmt.setBoolean(5, legacySupport.equalsIgnoreCase("true"));
	    		stmt.execute();
	    	}
	    	finally {
	    		if (stmt!=null) {
	    			stmt.close();
	    		}
	    	}
	    }
	    catch (Exception e) {
			MsgBox.showErrorMessage("Ошибка выполнения запроса: "+INSERT_SIGN_FORMAT, e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns MAX(ID) plus one, so a largest ID of 4 gives 5. An empty table gives 1, because MAX
	 * is NULL and getInt reads it as 0. Failures become ECheckFailed, keeping the original
	 * exception as the cause.
	 */
	public int getCount() throws ECheckFailed {
		int count = 1;
		DBMS db = DBMS.getSystemDBMS();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			try {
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
