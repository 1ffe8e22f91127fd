/*
 * Builds the text of an INSERT statement for `tableName` from the current row of `data`, then
 * binds that row's timestamps through a prepared statement. `generateSQL` takes the column names
 * in `metaData` as Strings and leaves out each column whose value is null. Each Timestamp becomes
 * a "?" placeholder, and its text is saved in `timeDateParameters`. `setTimeDateParameters`
 * therefore has to run after `generateSQL`, on a statement prepared from the returned text.
 */
package com.priretec.courier.action.handlers;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;

public class SQLGeneratorForExportDB {
	protected StringBuffer sqlRequest = new StringBuffer();
	/**
	 * Text forms of the row's Timestamp values, in the same order as their "?" placeholders appear
	 * in the VALUES list.
	 */
	protected ArrayList<String> timeDateParameters = new ArrayList<String>(1);
	protected ResultSet data;
	protected ArrayList metaData;
	protected String tableName;
	
	public SQLGeneratorForExportDB(ResultSet data, ArrayList metaData, String tableName) {
		this.data = data;
		this.metaData = metaData;
		this.tableName = tableName;
	}
	
	public String generateSQL() throws SQLException
	{
		// Reading `data` never moves the cursor, so the caller must position the result set on the
		// wanted row before this call.
		sqlRequest = new StringBuffer("INSERT INTO ").append(this.tableName).append(" (");
		boolean flag = false;
		
		ArrayList<Object> row = new ArrayList<Object>(1);
		Object temp = null;
		// A null column drops both its name and its value, so the column list and `row` stay the
		// same length and in the same order.
		for (Object columnName: this.metaData )
			if ((temp = this.data.getObject((String) columnName)) != null){
				row.add(temp);
				if (flag) sqlRequest.append(", ");
				sqlRequest.append((String) columnName);
				flag = true;
			}
		sqlRequest.append(") VALUES (");
		
		flag = false;
		
		for(Object rowValue : row){
			Object value = rowValue;
			if (flag) sqlRequest.append(", ");
			// Booleans are written as the numbers 1 and 0, never as quoted text.
			if (Boolean.FALSE.equals(value))
			{
				sqlRequest.append(0);
				flag = true;
				continue;
			} else 
			if (Boolean.TRUE.equals(value))
			{
				sqlRequest.append(1);
				flag = true;
				continue;
			}
			// The class checks match exactly, so a subclass of Timestamp, or a Long or Short,
			// falls through to the quoted-string branch.
			if (value.getClass().equals(Timestamp.class))
			{
				timeDateParameters.add(value.toString());
				value = "?";
				sqlRequest.append(value);
				flag = true;
				continue;
			} else
			if (value.getClass().equals(Integer.class))
			{
				sqlRequest.append(value);
				flag = true;
				continue;
			} 
			// quotes inside the value are doubled so the literal stays intact
			sqlRequest.append("'").append(String.valueOf(value).replace("'", "''")).append("'");
			flag = true;
			}

		sqlRequest.append(")");
		return sqlRequest.toString();
	}
	
	protected PreparedStatement setTimeDateParameters(PreparedStatement stmt) throws SQLException, ParseException
	{
		int j = 1;
    	for (String timeDate : this.timeDateParameters)
		{
			// The text comes from `Timestamp.toString`, whose JDBC escape form `Timestamp.valueOf`
			// reads back. Placeholder indexes start at 1, so the third timestamp collected binds
			// to the third "?".
			stmt.setTimestamp(j++, Timestamp.valueOf(timeDate));
		}
		return stmt;
	}
		
}
