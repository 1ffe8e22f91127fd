package com.priretec.util.db;

import com.priretec.util.StreamPump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Default database adapter, for drivers without the JDBC BLOB interface: binary data and long
 * strings go through plain byte arrays and streams.
 */
public class MSAccess97Adapter extends JDBC30Adapter {

	/**
	 * stmt must be an update with the binary value as parameter 1 and the key as parameter 2.
	 */
	public void setBlobContent(PreparedStatement stmt, int id, InputStream is) throws SQLException, IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		StreamPump.pumpStreams(is, buf);
		stmt.setBytes(1, buf.toByteArray());
		stmt.setInt(2, id);
		stmt.executeUpdate();
	}

	/** {@inheritDoc} */
	public InputStream getBlobContent(ResultSet rs, int index) throws SQLException, IOException {
		return rs.getBinaryStream(index);
	}
}
