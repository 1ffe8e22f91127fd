/*
 * Describes a signature format stored in the database: its system name, display name, implementing
 * class name and a legacy flag. Instances are found by id, by system name or as the full list.
 * getDocContent delegates to a fresh IDocSignFormat built reflectively from className to produce a
 * document's content bytes.
 */
package com.priretec.courier.format;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.sign.IDocSignFormat;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class SignFormat extends DBMSObject {
	private String systemName;
	private String name;
	private String className;
	private boolean legacySupport;
	
	
	static {
		registerQueryPrefix(SignFormat.class, "SignFormat", true);
	}

	public static SignFormat getSignFormat(int dbid) throws SQLException {
		return (SignFormat) getDBMSObject(SignFormat.class, dbid);
	}

	public static SignFormat getSignFormat(String systemName) throws SQLException {
		return (SignFormat) getDBMSObject(SignFormat.class, "BySystemName", new Object[] {systemName});
	}

	public static List getSignFormatList() throws EDBException {
		return getDBMSObjectList(SignFormat.class);
	}
	
	public String toString() {
		return name;
	}
	
	public String getName() {
		return name;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getClassName() {
		return className;
	}

	public boolean isLegacySupport() {
		return legacySupport;
	}

	public byte[] getDocContent(Doc doc) throws Exception {
		// A new engine is created on every call, and nothing is cached.
		IDocSignFormat engine = getDocSignFormat();
		return engine.getDocContent(doc);
	}

	/**
	 * Creates a new instance of the configured format class.
	 */
	public IDocSignFormat getDocSignFormat() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// Throws ClassNotFoundException if className names no loadable class. The class needs an
		// accessible no-argument constructor and must implement IDocSignFormat, or the cast throws
		// ClassCastException.
		return (IDocSignFormat) Class.forName(className).newInstance();
	}

}
