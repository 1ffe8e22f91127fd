/*
 * Loads external organizations through the provider factory, choosing a query by its tag and
 * parameter array, and runs a few named statements directly for exchange availability and for the
 * count of organizations. The direct queries lock the DBMS connection and release it in finally.
 * isExchangeAvailable executes a statement the caller has prepared and always closes it. Several
 * list methods pick their query from their arguments: an empty condition string, a local
 * organization's all-orgs access flag, or a key's query tag.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class ExternalOrgProvider extends Provider {

	public ExternalOrg getExternalOrg(DBMS dbms, int id) throws SQLException {
		return getFactory().<ExternalOrg>getDBMSObject(dbms, ExternalOrg.class, id);
	}

	public ExternalOrg getExternalOrgBySystemName(DBMS dbms, String sysname) throws SQLException {
		return getFactory().<ExternalOrg>getDBMSObject(dbms, ExternalOrg.class, "BySystemName", new Object[]{sysname});
	}

    /**
     * Although the parameter is called sysname, it is matched by the "ByName" query tag.
     */
    public ExternalOrg getExternalOrgByName(DBMS dbms, String sysname) throws SQLException {
        return getFactory().<ExternalOrg>getDBMSObject(dbms, ExternalOrg.class, "ByName", new Object[]{sysname});
    }

    public List<ExternalOrg> getExternalOrgsByExchangeAgreement(DBMS dbms, ExchangeAgreement agreement) throws SQLException {
        return getFactory().<ExternalOrg>getDBMSObjectList(dbms, ExternalOrg.class, "ByExchangeAgreement", new Object[]{agreement});
    }

    public List<ExternalOrg> getOrgsByFolderType(DBMS dbms, FolderType folderType) throws SQLException {
        return getFactory().<ExternalOrg>getDBMSObjectList(dbms, ExternalOrg.class, "ByFolderType", new Object[]{folderType});
    }

	public List<ExternalOrg> getExternalOrgList(DBMS dbms) throws EDBException {
		return getFactory().<ExternalOrg>getDBMSObjectList(dbms, ExternalOrg.class);
	}

	/**
	 * The parameter array is empty, so the "ByUsesThickClient" tag alone decides which rows are
	 * selected.
	 */
	public List<ExternalOrg> getThickExternalOrgList(DBMS dbms) throws EDBException {
        return getFactory().<ExternalOrg>getDBMSObjectList(dbms, ExternalOrg.class, "ByUsesThickClient", new Object[]{});
	}

	public List<ExternalOrg> getThinExternalOrgList(DBMS dbms) throws EDBException {
        return getFactory().<ExternalOrg>getDBMSObjectList(dbms, ExternalOrg.class, "ByUsesThinClient", new Object[]{});
	}

	/**
	 * Binds the user group's id to the first placeholder, then lets isExchangeAvailable run and
	 * close the statement while the connection is still locked.
	 */
	public boolean isWEExchangeAvailable(DBMS dbms, UserGroup ug) throws SQLException {
		boolean result = false;
		dbms.lockConnection();
		try {
			PreparedStatement stmt = dbms.getStatement("ExternalOrg.isWEExchangeAvailable");
			stmt.setInt(1, ug.getDBID());
			result = isExchangeAvailable(stmt);
		} finally {
			dbms.releaseConnection();
		}
		return result;
	}

	/**
	 * Same as the user-group check, but the named query takes no parameters.
	 */
	public boolean isWEExchangeAny(DBMS dbms) throws SQLException {
		boolean result = false;
		dbms.lockConnection();
		try {
			PreparedStatement stmt = dbms.getStatement("ExternalOrg.isWEExchangeAny");
			result = isExchangeAvailable(stmt);
		} finally {
			dbms.releaseConnection();
		}
		return result;
	}

	/**
	 * Returns whether the query gives at least one row. The result set and then the statement are
	 * closed in finally, so callers must not reuse the statement afterwards.
	 */
	private boolean isExchangeAvailable(PreparedStatement stmt) throws SQLException {
		boolean result = false;
		try {
			ResultSet rs = stmt.executeQuery();
			try {
				result = rs.next();
			} finally {
				rs.close();
			}
		} finally {
			stmt.close();
		}
		return result;
	}

	/**
	 * An empty string returns the unfiltered list. Any other value is passed twice to fill two
	 * placeholders of the "ByCondition" query, and a null value throws NullPointerException from
	 * equals.
	 */
	public List<ExternalOrg> getFilteredExternalOrgList(DBMS dbms, String cond) throws EDBException {
		if (cond.equals("")) {
			return getFactory().<ExternalOrg>getDBMSObjectList(dbms, ExternalOrg.class);
		}
		return getFactory().<ExternalOrg>getDBMSObjectList(dbms, ExternalOrg.class, "ByCondition", new Object[] {cond, cond});
	}

	/**
	 * A local organization with access to all organizations gets the full list; any other gets
	 * only those returned by the "ByLocalOrg" query.
	 */
	public List<ExternalOrg> getExternalOrgs(DBMS dbms, LocalOrg lo) throws EDBException {
		List<ExternalOrg> result;
		if (lo.isToAllOrgsAccess()) {
			result = getExternalOrgList(dbms);
		} else {
			result = getExternalOrgsByLocalOrg(dbms, lo);
		}
		return result;
	}

	public List<ExternalOrg> getExternalOrgsByLocalOrg(DBMS dbms, LocalOrg lo) throws EDBException {
        return getFactory().<ExternalOrg>getDBMSObjectList(dbms, ExternalOrg.class, "ByLocalOrg", new Object[]{lo});
	}

	public List<ExternalOrg> getExternalOrgs(DBMS dbms, AbonentGroup _ag) throws EDBException {
		return getFactory().<ExternalOrg>getDBMSObjectList(dbms, ExternalOrg.class, "ByAbonentGroup", new Object[]{_ag});
	}

	public List<ExternalOrg> getExternalOrgs(DBMS dbms, UserGroup ug) throws EDBException {
		return getFactory().<ExternalOrg>getDBMSObjectList(dbms, ExternalOrg.class, "ByUserGroup", new Object[]{ug});
	}

	public List<ExternalOrg> getExternalOrgs(DBMS dbms, RecipientList recipientList) throws EDBException {
		return getFactory().<ExternalOrg>getDBMSObjectList(dbms, ExternalOrg.class, "ByRecipientList", new Object[]{recipientList});
	}

	public List<ExternalOrg> getExternalOrgs(DBMS dbms, RecipientList recipientList, UserGroup ug) throws EDBException {
		return getFactory().<ExternalOrg>getDBMSObjectList(dbms, ExternalOrg.class, "ByRecipientListAndUserGroup", new Object[]{recipientList, ug});
	}

	/**
	 * True only for a count of exactly one, so zero organizations also gives false.
	 */
	public boolean isOnlyOneExternalOrg(DBMS dbms) throws SQLException {
		return getNumOfExternalOrgs(dbms) == 1;
	}

	/**
	 * The return inside the try still runs every finally, so the result set and statement are
	 * closed and the connection is released. With no rows the result is 0.
	 */
	private int getNumOfExternalOrgs(DBMS dbms) throws SQLException {
		dbms.lockConnection();
		try {
			PreparedStatement stmt = dbms.getStatement("ExternalOrg.getNumOfExternalOrgs");
			try {
				ResultSet rs = stmt.executeQuery();
				try {
					if (rs.next()) {
						return rs.getInt(1);
					}
					return 0;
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

	/**
	 * The key supplies the query tag, so the key's type decides which query runs, and it is also
	 * passed as the only parameter.
	 */
	public Collection<? extends Org> getOrgsOwned(DBMS dbms, AbstractKey<?> key) throws EDBException {
		return getFactory().<ExternalOrg>getDBMSObjectList(dbms, ExternalOrg.class, key.getQueryTag(), new Object[]{key});
	}
}
