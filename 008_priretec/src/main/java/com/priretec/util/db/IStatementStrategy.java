package com.priretec.util.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * setWhereValues returns the next free index. Example: starting at 3 and binding two values
 * returns 5.
 */
public interface IStatementStrategy {
	
	/**
	 * This method should set actual values  for the 'WHERE' part
	 * of the Prepared Statement object and return the offset for the assigned 
	 * values (the new one value).
	 * 
	 * @param stmt
	 * @param firstFieldIndex
	 * @return
	 * @throws SQLException
	 */
	public int setWhereValues(PreparedStatement stmt, int firstFieldIndex) throws SQLException;
}
