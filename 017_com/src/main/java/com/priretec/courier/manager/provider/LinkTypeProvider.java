/*
 * Looks up link types through the provider's object factory, by database ID or by system name, and
 * checks whether a type is in use by documents. Both lookups turn a missing result or an
 * SQLException into EUnknownLinkType, keeping the SQL error as the cause, so callers handle one
 * exception type.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.EUnknownLinkType;
import com.priretec.courier.doc.link.LinkType;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;
import com.priretec.util.RegItem;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class LinkTypeProvider extends Provider {

	public List<LinkType> getListTypes(DBMS dbms) throws EDBException {
		return getFactory().getDBMSObjectList(dbms, LinkType.class);
	}

	public LinkType getLinkType(DBMS dbms, int dbID) throws EUnknownLinkType {
		LinkType result = null;
		try {
			result = getFactory().getDBMSObject(dbms, LinkType.class, dbID);
		} catch (SQLException e) {
			throw (EUnknownLinkType) new EUnknownLinkType(dbID).initCause(e);
		}
		if (result == null)
			throw new EUnknownLinkType(dbID);
		return result;
	}

	public LinkType getLinkType(DBMS dbms, String systemName) throws EUnknownLinkType{
		LinkType result = null;
		try {
			result = getFactory().getDBMSObject(dbms, LinkType.class,
					"BySystemName", new Object[]{ systemName });
		} catch (SQLException e) {
			throw (EUnknownLinkType) new EUnknownLinkType(systemName).initCause(e);
		}
		if (result == null)
			throw new EUnknownLinkType(systemName);
		return result;
	}
	
	/**
	 * An unsaved type (DBID 0) returns false without a query. The query name is the registered
	 * LinkType prefix plus ".usageInDoc". The type counts as used when the first column of the
	 * first row is positive; no row means unused.
	 */
	public boolean isUsageInDoc(DBMS dbms, LinkType linkType) throws SQLException {
		if (linkType.getDBID() == 0)
			return false;
		RegItem<LinkType> item = getFactory().getRegItem(LinkType.class);
		String queryName = item.getQueryPrefix() + ".usageInDoc";
		dbms.lockConnection();
		try {
			PreparedStatement stmt = dbms.getStatement(queryName);
			try {
				stmt.setInt(1, linkType.getDBID());
				ResultSet rs = stmt.executeQuery();
				try {
					if (!rs.next())
						return false;
					return rs.getInt(1) > 0;
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			dbms.releaseConnection();
		}
	}
}
