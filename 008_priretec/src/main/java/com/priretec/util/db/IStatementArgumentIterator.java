package com.priretec.util.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * size() is the number of records to bind. setArguments gets one call per record with its
 * iteration number.
 */
public interface IStatementArgumentIterator {
	/**
	 * This method should replace value placeholders ( ? ) of the query by values.
	 * 
	 * @param stmt
	 * @throws SQLException
	 */
	public void setArguments(PreparedStatement stmt, int iteration) throws SQLException;
	
	/**
	 * Returns a number of records needs to be modified as a part of the current query 
	 * @return
	 */
	public int size();	
}
