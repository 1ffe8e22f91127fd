package com.priretec.util.db;

import com.priretec.util.StreamPump;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database adapter, used for resolving difference of the JDBC 3.0 specification.
 *
 */
public class JDBC30Adapter implements IDataBaseAdapter {

	/* (non-Javadoc)
	 * @see com.priretec.util.db.IDataBaseAdapter#setByteArray(java.sql.PreparedStatement, int, byte[])
	 */
	public void setByteArray(PreparedStatement stmt, int index, byte[] buf) throws SQLException {
		stmt.setBytes(index, buf);
	}

	/* (non-Javadoc)
	 * @see com.priretec.util.db.IDataBaseAdapter#getByteArray(java.sql.ResultSet, int)
	 */
	public byte[] getByteArray(ResultSet rs, int index) throws SQLException, IOException {
		return rs.getBytes(index);
	}

	/* (non-Javadoc)
	 * @see com.priretec.util.db.IDataBaseAdapter#setLongString(java.sql.PreparedStatement, int, java.lang.String)
	 */
	public void setLongString(PreparedStatement stmt, int index, String str)
			throws SQLException, IOException {
		stmt.setString(index, str);
	}

	/* (non-Javadoc)
	 * @see com.priretec.util.db.IDataBaseAdapter#getLongString(java.sql.ResultSet, int)
	 */
	public String getLongString(ResultSet rs, int index) throws SQLException, IOException {
		return rs.getString(index);
	}

	/* (non-Javadoc)
	 * @see com.priretec.util.db.IDataBaseAdapter#setBlobContent(java.sql.PreparedStatement, int, java.io.InputStream)
	 */
	public void setBlobContent(PreparedStatement stmt, int id, InputStream is) throws SQLException, IOException {
		// the approach to store BLOB varies across drivers and database types so an abstraction
		// is needed
		stmt.setInt(1, id);
		// stmt must be a query with id as parameter 1 that selects the BLOB in column 1. The row's
		// BLOB is then written in place through it.
		ResultSet rs = stmt.executeQuery();
		try {
			rs.next();
			Blob blob = rs.getBlob(1);
			// BLOB positions start at 1
			OutputStream os = blob.setBinaryStream(1L);
			try {
				// Copies the input into the BLOB. is stays open; per the interface, closing it
				// belongs to the caller.
				StreamPump.pumpStreams(is, os);
			}
			finally {
				// Closing os completes the write into the BLOB even when pumping fails.
				os.close();
			}
		}
		finally {
			// rs is closed on every path. stmt stays open and remains owned by the caller.
			rs.close();
		}
	}

	/* (non-Javadoc)
	 * @see com.priretec.util.db.IDataBaseAdapter#getBlobContent(java.sql.ResultSet, int)
	 */
	public InputStream getBlobContent(ResultSet rs, int index) throws SQLException, IOException {
		Blob blob = rs.getBlob(index);
		// SQL NULL gives a null stream rather than an empty one. The caller closes a non-null
		// stream.
		return blob != null ? blob.getBinaryStream() : null;
	}
}
