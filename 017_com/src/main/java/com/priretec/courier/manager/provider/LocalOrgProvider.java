/*
 * Fetches local organisations through the provider's object factory, passing a query tag and
 * parameters that select by ID, system name, lock state, user, exchange agreement or key. It also
 * counts the documents created by an organisation with a direct named query.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class LocalOrgProvider extends Provider {

	public LocalOrgProvider() {
		super();
	}
	
	public LocalOrg getLocalOrg(DBMS dbms, int dbID) throws SQLException {
		return getFactory().getDBMSObject(dbms, LocalOrg.class, dbID);
	}
	
	public LocalOrg getLocalOrgBySystemName(DBMS dbms, String name)
			throws SQLException {
		return getFactory().getDBMSObject(dbms, LocalOrg.class,
				"BySystemName", new Object[] { name });
	}
	
	public List<LocalOrg> getLocalOrgList(DBMS dbms) throws EDBException {
		return getFactory().getDBMSObjectList(dbms, LocalOrg.class);
	}

	/**
	 * The empty parameter array means the "NotLocked" query is run with no arguments.
	 */
	public List<LocalOrg> getNotLockedLocalOrgList(DBMS dbms) throws EDBException {
		return getFactory().getDBMSObjectList(dbms, LocalOrg.class,
				"NotLocked", new Object[] {});
	}

	public List<LocalOrg> getLocalOrgsByUser(DBMS dbms, final User user)
			throws EDBException {
		return getFactory().getDBMSObjectList(dbms, LocalOrg.class,
				"ByUser", new Object[] { user });
	}
	
	public List<LocalOrg> getAllLocalOrgsByUser(DBMS dbms, final User user)
			throws EDBException {
		return getFactory().getDBMSObjectList(dbms, LocalOrg.class,
				"AllByUser", new Object[] { user });
	}


	public List<LocalOrg> getLocalOrgsByExchangeAgreement(DBMS dbms,
			ExchangeAgreement exchangeAgreement) throws SQLException {
		return getFactory().getDBMSObjectList(dbms, LocalOrg.class,
				"ByExchangeAgreement", new Object[] { exchangeAgreement });
	}

	/**
	 * Runs under a connection lock and returns the first column of the first row, or 0 when the
	 * query yields no row. The result set and statement are closed before the lock is released,
	 * including on the early return.
	 */
	public int getNumOfCreatedDocs(DBMS dbms, Org org) throws SQLException {
		dbms.lockConnection();
		try {
			PreparedStatement stmt = dbms.getStatement("Org.getNumOfCreatedDocs");
			try {
				stmt.setInt(1, org.getDBID());
				ResultSet rs = stmt.executeQuery();
				try {
					if (rs.next())
						return rs.getInt(1);
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			dbms.releaseConnection();
		}
		return 0;
	}
	
	/**
	 * The key supplies both the query tag, via getQueryTag, and the only parameter, so the key's
	 * own tag decides which query runs.
	 */
	public Collection<? extends Org> getOrgsOwned(DBMS dbms, AbstractKey<?> key) throws EDBException {
		return getFactory().getDBMSObjectList(dbms, LocalOrg.class,
				key.getQueryTag(), new Object[] { key });
	}


}
