/*
 * JDBC table model that re-decodes every string cell: the text is encoded to Cp1251 bytes and
 * those bytes are read back as Cp866.
 */
package com.priretec.ui.table;

import com.priretec.util.DBMS;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DBFTableModel extends JDBCTableModel {
	public DBFTableModel(DBMS database) {
		super(database);
	}

	public DBFTableModel(DBMS database, String query) {
		super(database, query);
	}
	
	@Override
	protected Object getValue(ResultSet rs, int i) throws SQLException {
		Object o = super.getValue(rs, i);
		if (o instanceof String) {
			try {
				return new String(((String)o).getBytes("Cp1251"), "Cp866");
			} catch (Exception e) {
				// If either charset is unavailable, the trace is printed and the string comes back
				// unchanged.
				e.printStackTrace();
			}
		} 
		return o;
	}
}
