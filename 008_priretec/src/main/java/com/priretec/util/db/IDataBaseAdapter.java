package com.priretec.util.db;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This interface intended to hide the incompatible access to database objects,
 * such as Byte Arrays, BLOBs, Long strings etc.
 * 
 */
public interface IDataBaseAdapter {
	/**
	 * Sets a proper value to the PreparedStatement for a specified index.
	 * 
	 * @param stmt
	 *            statement to set value
	 * @param index
	 *            index of the field in statement
	 * @param array
	 *            value to set
	 * @throws SQLException
	 */
	public void setByteArray(PreparedStatement stmt, int index, byte[] array)
			throws SQLException;

	/**
	 * Returns a byte array from a given result set, for a specified index.
	 * 
	 * @param rs
	 *            result-set, from which a value should be taken
	 * @param index
	 *            index of the field in result set
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public byte[] getByteArray(ResultSet rs, int index) throws SQLException,
			IOException;

	/**
	 * Sets a proper value to the PreparedStatement for a specified index.
	 * 
	 * @param stmt
	 *            statement to set value
	 * @param index
	 *            index of the field in statement
	 * @param str
	 *            value to set
	 * @throws SQLException
	 */
	public void setLongString(PreparedStatement stmt, int index, String str)
			throws SQLException, IOException;

	/**
	 * Returns a large string from a given result set, for a specified index.
	 * 
	 * @param rs
	 *            result-set, from which a value should be taken
	 * @param index
	 *            index of the field in result set
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getLongString(ResultSet rs, int index) throws SQLException,
			IOException;

	/**
	 * Writes content of the specified InputStream to the BLOB, specified by
	 * its key. Stream is not closed automatically.
	 * 
	 * @param stmt
	 * @param id
	 * @param is
	 * @throws SQLException
	 */
	public void setBlobContent(PreparedStatement stmt, int id, InputStream is)
			throws SQLException, IOException;

	/**
	 * Returns an InputStream for reading a content of the specified BLOB for a
	 * current record of the ResultSet. Caller is responsible for closing the
	 * stream.
	 * 
	 * @param stmt
	 *            ResultSet from which to read content
	 * @param index
	 *            index of the BLOB
	 * @throws SQLException
	 */
	public InputStream getBlobContent(ResultSet stmt, int index)
			throws SQLException, IOException;
}
