/*
 * Holds a named, database-stored list of recipients with a "to all" flag and works out which
 * external organisations it stands for. Instances are found through the inherited DBMSObject
 * helpers under the "RecipientList" query prefix. The recipients depend on the current user's
 * group. With toAll set, they are every abonent that group can reach. Otherwise they are the
 * list's own external orgs, filtered by the group unless it has access to all orgs. A separate
 * prepared query counts the document types that use the list.
 */
package com.priretec.courier.doc;

import com.priretec.util.AccessManager;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class RecipientList extends DBMSObject {
    private String name;
    private boolean toAll;

    static {
        // The static initializer runs before either static finder below can execute, so the prefix
        // is always registered before any list lookup or statement name built from it.
        registerQueryPrefix(RecipientList.class, "RecipientList", true);
    }

    public static List getRecipientLists() throws EDBException {
        return getDBMSObjectList(RecipientList.class);
    }
    public static RecipientList getRecipientList(int id) throws SQLException {
        return (RecipientList) getDBMSObject(RecipientList.class, id);
    }

    public RecipientList() {
    }
    public RecipientList(String _name) {
        name = _name;
    }
    /**
     * Returns the bare name because the panel shows these objects directly in a JComboBox, which
     * renders items through toString.
     */
    public String toString() {
        return name;
    }
    public String getName() {
        return name;
    }
    public void setName(String _name) {
        name = _name;
    }
    public boolean isToAll() {
        return toAll;
    }
    public void setToAll(boolean _toAll) {
        toAll = _toAll;
    }

    public List getAbonentGroups() throws SQLException {
        return AbonentGroup.getAbonentGroups(this);
    }
    /**
     * Stores group access under the same "RecipientList" key that the access manager is given
     * here, passing this list and the chosen groups.
     */
    public void setAbonentGroups(List orgs) throws SQLException {
        AccessManager.setAccess("RecipientList", this, orgs);
    }
    /**
     * Narrows the full recipient set to the abonents of the given org; a null org means no
     * narrowing, which is how the panel's filter calls it.
     */
    public List getRecipients(LocalOrg currentOrg) throws SQLException {
        List recipients = getRecipients();
        if (currentOrg != null) {
            recipients.retainAll(currentOrg.getAbonents());
        }
        return recipients;
    }
    /**
     * The first matching case wins: toAll ignores the list's own orgs entirely, then a group with
     * all-orgs access sees every org on the list, and any other group sees only the orgs it is
     * allowed.
     */
    public List getRecipients() throws SQLException {
        UserGroup ug = User.getCurrentUser().getUserGroup();
        List availableAbonents;
        if (toAll) {
            availableAbonents = ug.getAvailableAbonents();
        } else  if (ug.isToAllOrgsAccess()) {
            availableAbonents = ExternalOrg.getExternalOrgs(this);
        } else {
            availableAbonents = ExternalOrg.getExternalOrgs(this, ug);
        }
        return availableAbonents;
    }
    /**
     * True when at least one document type is counted against this list's database id.
     */
    public boolean isHaveAssignedDocTypes() throws SQLException {
        return getNumOfAssignedDocTypes() != 0;
    }

    /**
     * The connection stays locked for the whole query, and the nested finally blocks close the
     * result set, recycle the statement and release the lock in reverse order even on failure; an
     * empty result counts as 0.
     */
    private int getNumOfAssignedDocTypes() throws SQLException {
        db.lockConnection();
        try {
            PreparedStatement stmt =
                    db.getStatement("RecipientList.getNumOfAssignedDocTypes");
            try {
                stmt.setInt(1, getDBID());
                ResultSet rs = stmt.executeQuery();
                try {
                    return rs.next() ? rs.getInt(1) : 0;
                } finally {
                    rs.close();
                }
            } finally {
                db.recycle(stmt);
            }
        } finally {
            db.releaseConnection();
        }
    }

}
