/*
 * Restricts what every user group can do in the database whose session runs the work. For document
 * types, each group gets one permission entry per type, built with the flag true, and then saves
 * its permission collection. For folders, every entry in a group's ACL loses its delete, modify,
 * move-to and tree-edit rights, and each local organisation's root folder that the ACL lacks gets
 * a new entry with those rights off. Both public methods switch to the target session only when
 * the source session is current, and they switch back afterwards.
 */
package com.priretec.courier.archive.move.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.archive.move.AccessHelper;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocTypePermission;
import com.priretec.courier.doc.DocTypePermissionCollection;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.doc.UserGroup;
import com.priretec.util.DBMSObjectFactory;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

/**
 * Request:
 * CoreManager coreManager
 */
public class AccessHelperImpl extends HelperImpl implements AccessHelper {

    public AccessHelperImpl() {
        super(HelperType.ACCESS_HELPER);
    }

    /*((( AccessHelper )))*/

    /**
     * Запретить доступ к типам документов по умолчанию
     */
    @Override
    public void changeDocTypeAccess() throws SQLException {
        // The session ids are compared first. Only a call made in the source session is moved to
        // the target session. Any other call runs in the session that is already current, and
        // nothing is restored afterwards.
        boolean changeSesion = getSourceSession().getId() == Session.getSession().getId();
        if (changeSesion) {
            changeToTargetSession();
        }
        try {
            // Groups and document types are read after the switch, so they come from the session
            // the change is written to.
            changeDocTypeAccess(getUserGroups(), getDocTypes());
        } finally {
            // The switch back runs in finally, so the caller's source session is restored even
            // when reading or saving throws.
            if (changeSesion) {
                changeToSourceSession();
            }
        }
    }

    /**
     * Запретить все вмешательства по умолчанию: всё в корневых папках организаций
     */
    @Override
    public void changeFolderAccess() throws SQLException {
        boolean changeSesion = getSourceSession().getId() == Session.getSession().getId();
        if (changeSesion) {
            changeToTargetSession();
        }
        try {
            changeFolderAccess(getUserGroups());
        } finally {
            if (changeSesion) {
                changeToSourceSession();
            }
        }
    }

    /*((( private )))*/

    /*=== Поиск данных ===*/
    private List<DocType> getDocTypes() throws SQLException {
        // Loads every DocType object through the generic object factory, using the database of
        // this helper's coreManager.
        return DBMSObjectFactory.getInstance().getDBMSObjectList(coreManager.getDBMS(), DocType.class);
    }

    /*=== Поиск данных ===*/
    private List<UserGroup> getUserGroups() throws EDBException {
        return coreManager.getUserGroupManager().getUserGroupList();
    }

    /*=== Поиск данных ===*/
    private List<LocalOrg> getLocalOrgs() throws EDBException {
        return coreManager.getOrgManager().getLocalOrgList();
    }

    /*=== Команды ===*/
    private void changeDocTypeAccess(List<UserGroup> userGroups, List<DocType> docTypes) throws SQLException {
        for (UserGroup userGroup : userGroups) {
            // Entries are added to the group's existing permission collection, and each group is
            // saved once. With an empty type list the collection is saved as it was read.
            DocTypePermissionCollection permissions = DocTypePermissionCollection.getGroupPermissions(userGroup);
            for (DocType type : docTypes) {
                DocTypePermission permission = new DocTypePermission(type.getDBID(), type.getSystemName(), true);
                permissions.add(permission);
            }
            permissions.save(userGroup);
        }
    }

    /*=== Команды ===*/
    private void changeFolderAccess(List<UserGroup> userGroups) throws SQLException {
        // The organisations are read once, before the group loop, because the same list applies to
        // every group.
        List<LocalOrg> localOrgs = getLocalOrgs();
        for (UserGroup userGroup : userGroups) {
            FolderACL acl = FolderACL.getFolderACL(coreManager.getDBMS(), userGroup);
            boolean change = false;
            if (!acl.getACL().isEmpty()) {
                for (FolderACL.AccessControl access : acl.getACL()) {
                    // The results are combined with |=, so a later entry that needed no change
                    // does not clear an earlier true.
                    change |= accessDeny(access);
                }
            }
            for (LocalOrg localOrg : localOrgs) {
                RootFolder rootFolder = localOrg.getRootFolder();
                // A root folder that already has an entry keeps it, and that entry was already
                // denied above. A missing root folder gets a new entry with all four rights off,
                // which always marks the ACL as changed.
                FolderACL.AccessControl access = findAccess(rootFolder, acl);
                if (access == null) {
                    access = new FolderACL.AccessControl(rootFolder);
                    accessDeny(access);
                    acl.addAccessControl(access);
                    change = true;
                }
            }
            // The ACL is saved only when something changed. For example, a group whose entries
            // were all already denied and which covers every root folder is not written again.
            if (change) {
                acl.save(coreManager.getDBMS(), userGroup);
            }
        }
    }

    /**
     * Clears delete, modify, move-to and tree-edit on one entry. It returns true if at least one
     * of them was set and leaves the entry's other settings untouched.
     */
    private boolean accessDeny(FolderACL.AccessControl access) {
        boolean change = false;
        if (access.isAllowDelete()) {
            access.setAllowDelete(false);
            change = true;
        }
        if (access.isAllowModify()) {
            access.setAllowModify(false);
            change = true;
        }
        if (access.isAllowMoveTo()) {
            access.setAllowMoveTo(false);
            change = true;
        }
        if (access.isAllowTreeEdit()) {
            access.setAllowTreeEdit(false);
            change = true;
        }

        return change;
    }

    /*=== helper ===*/
    private FolderACL.AccessControl findAccess(RootFolder rootFolder, FolderACL acl) {
        // Searches the entries in order, comparing each entry's folder with equals. It returns
        // null when the root folder has no entry, and the caller then creates one.
        for (FolderACL.AccessControl access : acl.getACL()) {
            if (rootFolder.equals(access.getFolder())) {
                return access;
            }
        }
        return null;
    }
}
