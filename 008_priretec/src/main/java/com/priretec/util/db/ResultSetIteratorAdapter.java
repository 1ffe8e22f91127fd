/*
 * Implements IResultSetIterator with empty bodies: no statement arguments are bound, and each
 * result set passed in is ignored.
 */
package com.priretec.util.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetIteratorAdapter implements IResultSetIterator {

	public void processResultSet(ResultSet rs) throws Exception {
		
	}

	public void setArguments(PreparedStatement stmt) throws SQLException {
		
	}
	
}
