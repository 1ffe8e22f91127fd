package com.priretec.util.db;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This adapter could be used for datatypes, that are not supported by the current JDBC driver.
 */
public class DummyAdapter implements IDataBaseAdapter {

	/** {@inheritDoc} */
	public InputStream getBlobContent(ResultSet rs, int index) throws SQLException, IOException {
		// Getters always return null without touching rs, so callers must accept null for every
		// type.
		return null;
	}

	/** {@inheritDoc} */
	public byte[] getByteArray(ResultSet rs, int index) throws SQLException, IOException {
		return null;
	}

	/** {@inheritDoc} */
	public String getLongString(ResultSet rs, int index) throws SQLException, IOException {
		// The setters in this class leave the statement parameter unbound, so it has to be bound
		// elsewhere before execution.
		return null;
	}

	/** {@inheritDoc} */
	public void setBlobContent(PreparedStatement stmt, int id, InputStream is) throws SQLException, IOException {
		// empty	
	}

	/** {@inheritDoc} */
	public void setByteArray(PreparedStatement stmt, int index, byte[] array) throws SQLException {
		// empty
	}

	/** {@inheritDoc} */
	public void setLongString(PreparedStatement stmt, int index, String str) throws SQLException, IOException {
		// empty
	}

}
