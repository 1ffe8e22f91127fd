package com.priretec.util.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * setArguments binds the query's placeholders before execution. processResultSet then only reads
 * the rows it gets and performs no updates.
 */
public interface IResultSetIterator {
	/**
	 * This method should replace value placeholders ( ? ) of the query by values.
	 * 
	 * @param stmt
	 * @throws SQLException
	 */
	public void setArguments(PreparedStatement stmt) throws SQLException;
	
	/**
	 * Checks state of the resultset and if necessary processes it (get some values and store). 
	 * No DB update operations
	 *   
	 * @param stmt
	 * @throws Exception
	 */
	public void processResultSet(ResultSet stmt) throws Exception;
}
