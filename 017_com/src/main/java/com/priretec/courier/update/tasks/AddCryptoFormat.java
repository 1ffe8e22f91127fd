/*
 * Adds a CryptoFormat row by direct SQL when the crypto manager's lookup by formatName throws
 * SQLException. The new row's ID is one more than the current largest ID, and the other columns
 * come from the setters.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AddCryptoFormat extends Task {
	
	private String cryptoProvider;
	private String name;
	private String formatName;
	private String multicastSupport;
	
	String INSERT_CRYPTO_FORMAT = "INSERT INTO CryptoFormat (ID, FormatName, Name, CryptoProvider, MulticastSupport)  VALUES (?, ?, ?, ?, ?)";
	String SELECT_COUNT = "SELECT MAX(ID) FROM CryptoFormat";
	private int 	count;

	/**
	 * @param cryptoProvider the cryptoProvider to set
	 */
	public void setCryptoprovider(String cryptoProvider) {
		this.cryptoProvider = cryptoProvider;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @param formatName the formatName to set
	 */
	public void setFormatname(String formatName) {
		this.formatName = formatName;
	}
	
	/**
	 * @param multicastSupport the multicastSupport to set
	 */
	public void setMulticastsupport(String multicastSupport) {
		this.multicastSupport = multicastSupport;
	}


	@Override
	public void execute() throws UpdateException {
		
		try {
			Session.getCoreManager()
				.getCryptoManager().getCryptoFormat(formatName);
		} catch (SQLException e) {
			// Only a failing lookup leads to the insert; a lookup that returns normally means the
			// format is present, and nothing is written.
			try {
				insertRow();
			} catch (SQLException ex) {
				throw new UpdateException(ex);
			}
		}

	}
	
	void insertRow() throws SQLException {
		DBMS db = DBMS.getSystemDBMS();
		
	    PreparedStatement stmt = db.prepareStatement(INSERT_CRYPTO_FORMAT);
	    try {
		    stmt.setInt(1, getCount());
		    stmt.setString(2, formatName);
		    stmt.setString(3, name);
		    stmt.setString(4, cryptoProvider);
		    // setMulticastsupport must have been called. "true" in any letter case gives true, and
		    // any other text gives false.
		    stmt.setBoolean(5, multicastSupport.equalsIgnoreCase("true"));
		    stmt.execute();
	    }
	    finally {
	    	stmt.close();
	    }

	}
	
	/**
	 * Returns MAX(ID) plus one. With a largest ID of 7 the result is 8. On an empty table MAX
	 * yields NULL, which getInt reads as 0, so the result is 1.
	 */
	public int getCount() throws SQLException {
		int count = 1;
		DBMS db = DBMS.getSystemDBMS();
		
		PreparedStatement stmt = db.prepareStatement(SELECT_COUNT);
		ResultSet rs = stmt.executeQuery();
		try {
	    	while (rs.next()) {
	    		count = count + rs.getInt(1);
	    	}
	    	rs.close();
		}
		finally {
			stmt.close();
		}
		return count;
	}

}
