/*
 * Reads abonent groups through the factory with named sub-queries (by name, user group, local org,
 * external org, recipient list, network access) and writes their access links. Bulk link
 * replacement goes through AccessManager with a separate link name for each owner type. A single
 * abonent is added to or removed from a group by one statement in its own transaction. getAbonents
 * needs the external org provider to be set first.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * <b>Responsibilities</b><br>
 * Provides accessiability for abonent group object.<br>
 * <br>
 *
 * @see     com.priretec.util.DBMS
 */
public class AbonentGroupProvider extends Provider {
	/**
	 * Injected through the setter; getAbonents dereferences it, so it must be set before that
	 * call.
	 */
	private ExternalOrgProvider externalOrgProvider;

	public ExternalOrgProvider getExternalOrgProvider() {
		return externalOrgProvider;
	}

	public void setExternalOrgProvider(ExternalOrgProvider externalOrgProvider) {
		this.externalOrgProvider = externalOrgProvider;
	}

	public List<AbonentGroup> getAbonentGroups(DBMS dbms) throws EDBException {
		// Returns every abonent group, with no filtering sub-query.
		return getFactory().getDBMSObjectList(dbms, AbonentGroup.class);
	}

	public AbonentGroup getAbonentGroup(DBMS dbms, String groupName)
			throws SQLException {
		return getFactory().getDBMSObject(dbms, AbonentGroup.class, "ByName",
				new Object[] { groupName });
	}

	public AbonentGroup getAbonentGroup(DBMS dbms, int dbid)
			throws SQLException {
		return getFactory().getDBMSObject(dbms, AbonentGroup.class, dbid);
	}

	public List<AbonentGroup> getAbonentGroups(DBMS dbms, UserGroup userGroup)
			throws EDBException {
		return getFactory().getDBMSObjectList(dbms, AbonentGroup.class,
				"ByUserGroup", new Object[] { userGroup });
	}

	public List<AbonentGroup> getAbonentGroups(DBMS dbms, LocalOrg localOrg)
			throws EDBException {
		return getFactory().getDBMSObjectList(dbms, AbonentGroup.class,
				"ByLocalOrg", new Object[] { localOrg });
	}

	public List<AbonentGroup> getAbonentGroups(DBMS dbms, ExternalOrg externalOrg)
			throws EDBException {
		return getFactory().getDBMSObjectList(dbms, AbonentGroup.class,
				"ByExternalOrg", new Object[] { externalOrg });
	}

	public List<AbonentGroup> getAbonentGroups(DBMS dbms, RecipientList rlist)
			throws EDBException {
		return getFactory().getDBMSObjectList(dbms, AbonentGroup.class,
				"ByRecipientList", new Object[] { rlist });
	}

	public List<AbonentGroup> getAbonentGroups(DBMS dbms, NetworkAccess networkAccess)
			throws EDBException {
		return getFactory().getDBMSObjectList(dbms, AbonentGroup.class,
				"ByNetworkAccess", new Object[] { networkAccess });
	}

	public void setAbonentGroups(DBMS dbms, LocalOrg localOrg,
			List<AbonentGroup> groups) throws SQLException {
		// The string names the access relation handed to AccessManager; the user group and abonent
		// group setters below make the same call with their own names.
		AccessManager.setAccess(dbms, "LocalOrgAbonents", localOrg, groups);
	}

	public void setAbonentGroups(DBMS dbms, UserGroup userGroup,
			List<AbonentGroup> groups) throws SQLException {
		AccessManager.setAccess(dbms, "UserGroup", userGroup, groups);
	}

	public List<ExternalOrg> getAbonents(DBMS dbms, LocalOrg localOrg, AbonentGroup group)
			throws SQLException {
		List<ExternalOrg> result;
		// An org with access to all orgs gets every external org the provider returns for it, and
		// the group argument is then ignored; otherwise only the group's members are returned.
		if (localOrg.isToAllOrgsAccess())
			result = externalOrgProvider.getExternalOrgs(dbms, localOrg);
		else
			result = externalOrgProvider.getExternalOrgs(dbms, group);
		
		return result;
	}

	public void setAbonents(DBMS dbms, AbonentGroup ag, List<ExternalOrg> abonents)
			throws SQLException {
		AccessManager.setAccess(dbms, "AbonentGroup", ag, abonents);
	}

	public void deleteAbonent(DBMS dbms, AbonentGroup ag, ExternalOrg abonent)
			throws SQLException {
		// The delete runs in its own transaction: commit is reached only on success, and
		// closeTransaction in finally runs even when the statement fails.
		dbms.openTransaction();
		try {
			PreparedStatement statemnt = dbms
					.getStatement("AbonentGroup.deleteAbonentAccess");
			try {
				// Parameter 1 is the group DBID and parameter 2 the abonent DBID; addAbonent binds
				// them in the same order.
				statemnt.setInt(1, ag.getDBID());
				statemnt.setInt(2, abonent.getDBID());
				statemnt.executeUpdate();
			} finally {
				statemnt.close();
			}
			dbms.commitTransaction();
		} finally {
			dbms.closeTransaction();
		}
	}

	public void addAbonent(DBMS dbms, AbonentGroup ag, ExternalOrg abonent)
			throws SQLException {
		dbms.openTransaction();
		try {
			PreparedStatement statemnt = dbms
					.getStatement("AbonentGroup.addAccess");
			try {
				statemnt.setInt(1, ag.getDBID());
				statemnt.setInt(2, abonent.getDBID());
				statemnt.executeUpdate();
			} finally {
				statemnt.close();
			}
			dbms.commitTransaction();
		} finally {
			dbms.closeTransaction();
		}
	}
}
