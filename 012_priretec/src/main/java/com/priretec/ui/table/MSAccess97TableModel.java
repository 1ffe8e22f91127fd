/*
 * A JDBCTableModel that turns each Timestamp read from a result set into a Time, a Date or null,
 * depending on which of its date and time parts are set; other values pass through unchanged.
 */
package com.priretec.ui.table;

import com.priretec.util.DBMS;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class MSAccess97TableModel extends JDBCTableModel {
	private Calendar cal;
	public MSAccess97TableModel(final DBMS db, final String sql){
		super(db, sql);
	}
	
	public MSAccess97TableModel(final DBMS db){
		super(db);
	}

	@Override
	protected Object getValue(final ResultSet rs, final int column) throws SQLException{
			final Object value=super.getValue(rs, column);
			if (value instanceof Timestamp) {
				boolean noTime;
				final Timestamp ts=(Timestamp) value;
				// One Calendar is made on first use and reused for every later value, in the
				// default time zone.
				if (cal==null) {
					cal=Calendar.getInstance();
				}
				cal.setTime(ts);
				noTime=(cal.get(Calendar.HOUR_OF_DAY)==0)
				&& (cal.get(Calendar.MINUTE)==0)
				&& (cal.get(Calendar.SECOND)==0)
				&& (cal.get(Calendar.MILLISECOND)==0);
				// Timestamps on these base dates carry only a time of day
				if (((cal.get(Calendar.YEAR)==1899)
						&& (cal.get(Calendar.MONTH)==Calendar.DECEMBER)
						&& (cal.get(Calendar.DAY_OF_MONTH)==30))
						|| ((cal.get(Calendar.YEAR)==2)
								&& ( cal.get(Calendar.MONTH)==Calendar.NOVEMBER)
								&& (cal.get(Calendar.DAY_OF_MONTH)==30))) {
					// For example 1899-12-30 14:30 becomes the Time 14:30, the same date at exact
					// midnight gives null, and 2001-05-07 00:00 reaches the next branch and
					// becomes a Date.
					return noTime ? null : new Time(ts.getTime());
				} else if (noTime){
					return new Date(ts.getTime());
				}
			}
			return value;
		}
}
