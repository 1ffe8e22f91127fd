/*
 * Walks the columns of the current row of a ResultSet, not its rows. The index starts at the given
 * column, and each next call or typed getter reads that column and moves on. Calls must therefore
 * follow the column order of the query.
 */
package com.priretec.util;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Iterator;

public class ResultSetIterator implements Iterator {
	private ResultSet rs;
	private int maxIndex; // number of columns
	private int index; // current index first column = 1
 
	public ResultSetIterator(ResultSet _rs) 
		throws SQLException {
		this(_rs, 1);
	}
	
	/**
	 * Example: three columns and startIndex 2 give column 2, then column 3, and then hasNext is
	 * false.
	 */
	public ResultSetIterator(ResultSet _rs, int startIndex)
		throws SQLException {
		index = startIndex;
		rs = _rs;
		maxIndex = rs.getMetaData().getColumnCount();	
	}
	
	public String toString() {
		return "ResultSet(" + index + ")";
	}
	
	public boolean hasNext() {
		return index <= maxIndex;
	}

	/**
	 * Iterator.next cannot throw checked exceptions, so SQLException is wrapped in
	 * RuntimeException.
	 */
	public Object next() {
		try {
			return rs.getObject(index++);
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void remove() {
		throw new UnsupportedOperationException("remove()");
	}
	
	public ResultSet getResultSet() {
		return rs;
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * Moves past a column without reading it.
	 */
	public void skip() {
		index++;
	}
	
	public String getString()
		throws SQLException {
		return rs.getString(index++);
	}

	public boolean getBoolean()
		throws SQLException {
		return rs.getBoolean(index++);
	}

	public byte getByte()
		throws SQLException {
		return rs.getByte(index++);
	}

	public short getShort()
		throws SQLException {
		return rs.getShort(index++);
	}

	public int getInt()
		throws SQLException {
		return rs.getInt(index++);
	}

	public long getLong()
		throws SQLException {
		return rs.getLong(index++);
	}

	public float getFloat()
		throws SQLException {
		return rs.getFloat(index++);
	}

	public double getDouble()
		throws SQLException {
		return rs.getDouble(index++);
	}

	public byte[] getBytes()
		throws SQLException {
		return rs.getBytes(index++);
	}

	public java.sql.Date getDate()
		throws SQLException {
		return rs.getDate(index++);
	}

	public java.sql.Time getTime()
		throws SQLException {
		return rs.getTime(index++);
	}

	public java.sql.Timestamp getTimestamp()
		throws SQLException {
		return rs.getTimestamp(index++);
	}

	public Object getObject()
		throws SQLException {
		return rs.getObject(index++);
	}

	/**
	 * Reports on the last column read by any getter, because JDBC ties wasNull to the most recent
	 * read.
	 */
	public boolean wasNull()
		throws SQLException {
		return rs.wasNull();
	}
}
