/*
 * Loads folder access entries for a user or a group from the database, answers permission checks
 * against them, and rewrites a group's entries. Both loaders lock the shared connection, run a
 * named prepared statement keyed by the owner's DBID, build one AccessControl per row, then close
 * the result set, recycle the statement and release the connection in finally blocks, in reverse
 * order of acquisition. Checks take the entry on the folder itself or on its nearest ancestor, so
 * an entry on a parent covers all subfolders that have none of their own. save deletes the group's
 * rows and inserts one per entry, and the commit is reached only if every insert succeeds.
 */
package com.priretec.courier.doc;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Список управления доступом к папкам документов.
 */
public class FolderACL 
{
    /**
     * Access level codes; a new AccessControl built from a Folder starts at ACCESS_OWNED, and the
     * level is written unchanged as the third insert parameter.
     */
    public static final int ACCESS_OWNED = 0;
    public static final int ACCESS_GROUP = 1;
    public static final int ACCESS_ALL   = 2;

    /**
     * Row columns are read in order as folder id, access level and four flags. An empty result
     * gives an empty ACL, on which every permission check returns false.
     */
    public static FolderACL getFolderACL(DBMS db, User user) throws SQLException
    {
        db.lockConnection();
        try {
            PreparedStatement stmt = db.getStatement("FolderACL.getFolderACLByUser");
            try {
                stmt.setInt(1, user.getDBID());
                ResultSet rs = stmt.executeQuery();
                try {
                    List acl = new ArrayList();
                    while (rs.next()) {
                        acl.add(new AccessControl(db, rs));
                    }
                    return new FolderACL(acl);
                }
                finally {
                    rs.close();
                }
            }
            finally {
                // The statement is handed back through recycle before releaseConnection unlocks,
                // so it is never used after the lock is dropped.
                db.recycle(stmt);
            }
        }
        finally {
            db.releaseConnection();
        }
    }

    /**
     * Same steps as the user loader, keyed by the group's DBID instead of the user's.
     */
    public static FolderACL getFolderACL(DBMS db, UserGroup group) throws SQLException
    {
        db.lockConnection();
        try {
            PreparedStatement stmt = db.getStatement("FolderACL.getFolderACLByGroup");
            try {
                stmt.setInt(1, group.getDBID());
                ResultSet rs = stmt.executeQuery();
                try {
                    List acl = new ArrayList();
                    while (rs.next()) {
                        acl.add(new AccessControl(db, rs));
                    }
                    return new FolderACL(acl);
                }
                finally {
                    rs.close();
                }
            }
            finally {
                db.recycle(stmt);
            }
        }
        finally {
            db.releaseConnection();
        }
    }

    /**
     * One folder's entry: an access level plus four independent flags, all changeable through the
     * setters before save.
     */
    public static class AccessControl {
        private Folder folder;
        private int accessLevel;
        private boolean allowTreeEdit;
        private boolean allowDelete;
        private boolean allowMoveTo;
        private boolean allowModify;

        /**
         * Column 1 is resolved to a Folder by id; columns 2 to 6 map to level, tree edit, delete,
         * move-to and modify.
         */
        AccessControl(DBMS db, ResultSet rs) throws SQLException
        {
            this.folder = Folder.getFolder(rs.getInt(1));
            this.accessLevel = rs.getInt(2);
            this.allowTreeEdit = rs.getBoolean(3);
            this.allowDelete = rs.getBoolean(4);
            this.allowMoveTo = rs.getBoolean(5);
            this.allowModify = rs.getBoolean(6);
        }

        /**
         * Defaults for a new entry: owned level, tree editing off, and delete, move-to and modify
         * on.
         */
        public AccessControl(Folder f)
        {
            this.folder = f;
            this.accessLevel = ACCESS_OWNED;
            this.allowTreeEdit = false;
            this.allowDelete = true;
            this.allowMoveTo = true;
            this.allowModify = true;
        }

        public Folder getFolder()
        {
            return folder;
        }

        public int getAccessLevel()
        {
            return accessLevel;
        }

        public boolean isAllowTreeEdit()
        {
            return allowTreeEdit;
        }

        public boolean isAllowDelete()
        {
            return allowDelete;
        }

        public boolean isAllowMoveTo()
        {
            return allowMoveTo;
        }

        public boolean isAllowModify()
        {
            return allowModify;
        }

        public void setAccessLevel(int l)
        {
            this.accessLevel = l;
        }

        public void setAllowTreeEdit(boolean a)
        {
            this.allowTreeEdit = a;
        }

        public void setAllowDelete(boolean a)
        {
            this.allowDelete = a;
        }

        public void setAllowMoveTo(boolean a)
        {
            this.allowMoveTo = a;
        }

        public void setAllowModify(boolean a)
        {
            this.allowModify = a;
        }
    }

    /**
     * Raw list; save and getAccessControl cast each element to AccessControl, so any other object
     * in it makes them throw ClassCastException.
     */
    private List acl = new ArrayList();

    /**
     * Keeps the caller's list itself, unlike setACL, which copies; later changes to that list show
     * up in this ACL.
     */
    public FolderACL(List _acl)
    {
        this.acl = _acl;
    }

    /**
     * Returns a copy, so adding to or removing from it leaves this ACL unchanged; use
     * addAccessControl or setACL instead.
     */
    public List<AccessControl> getACL()
    {
        return new ArrayList(acl);
    }

    public void setACL(List _acl)
    {
        this.acl = new ArrayList(_acl);
    }

    public void addAccessControl(AccessControl ac)
    {
        acl.add(ac);
    }

    public void save(DBMS db, UserGroup ug) throws SQLException
    {
        db.openTransaction();
        try {
            // Deleting first means entries dropped from the list also vanish from the database,
            // and duplicates are not kept from a previous save.
            PreparedStatement stmt = db.getStatement("FolderACL.delete");
            try {
                stmt.setInt(1, ug.getDBID());
                stmt.executeUpdate();
            }
            finally {
                db.recycle(stmt);
            }
            // Parameters are group id, folder id, level, then the four flags in the same order the
            // loaders read them.
            for (Iterator i = acl.iterator(); i.hasNext();) {
                AccessControl ac = (AccessControl) i.next();
                stmt = db.getStatement("FolderACL.add");
                try {
                    stmt.setInt(1, ug.getDBID());
                    stmt.setInt(2, ac.getFolder().getDBID());
                    stmt.setInt(3, ac.getAccessLevel());
                    stmt.setBoolean(4, ac.isAllowTreeEdit());
                    stmt.setBoolean(5, ac.isAllowDelete());
                    stmt.setBoolean(6, ac.isAllowMoveTo());
                    stmt.setBoolean(7, ac.isAllowModify());
                    stmt.executeUpdate();
                }
                finally {
                    db.recycle(stmt);
                }
            }
            db.commitTransaction();
        }
        finally {
            db.closeTransaction();
        }
    }

    /**
     * Scans the list for the folder, then for each parent up to the root; the first match wins, so
     * with two entries for one folder the earlier one is used. Example: only A has an entry and
     * A\B\C is asked for: C and B miss, A matches. A null folder, or no match up to the root,
     * gives null.
     */
    public AccessControl getAccessControl(Folder folder)
    {
        while (folder != null) {
            for (Iterator i = acl.iterator(); i.hasNext();) {
                AccessControl ac = (AccessControl) i.next();
                if (ac.getFolder().equals(folder)) {
                    return ac;
                }
            }
            folder = folder.getParent();
        }
        return null;
    }

    /**
     * No entry on the folder or any ancestor means false.
     */
    public boolean allowTreeEdit(Folder f)
    {
        AccessControl ac = getAccessControl(f);
        return (ac != null && ac.isAllowTreeEdit());
    }

    public boolean allowDelete(Folder f)
    {
        AccessControl ac = getAccessControl(f);
        return (ac != null && ac.isAllowDelete());
    }

    public boolean allowModify(Folder f)
    {
        AccessControl ac = getAccessControl(f);
        return (ac != null && ac.isAllowModify());
    }

    /**
     * A move needs delete permission at the source and move-to permission at the target, each from
     * its nearest entry. Example: source entry with delete on but no entry on or above the target
     * yields false.
     */
    public boolean allowMove(Folder from, Folder to)
    {
        AccessControl ac = getAccessControl(from);
        if (ac != null && ac.isAllowDelete()) {
            ac = getAccessControl(to);
            if (ac != null && ac.isAllowMoveTo()) {
                return true;
            }
        }
        return false;
    }
}
