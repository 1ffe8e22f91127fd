/*
 * Holds document type permissions for one user group, keyed by permission name, and moves them to
 * and from the database. getGroupPermissions builds a collection from the group's stored rows of
 * type id and read-only flag. save replaces the group's stored rows with the collection's current
 * contents inside one transaction.
 */
package com.priretec.courier.doc;

import com.priretec.util.DBMS;

import java.security.Permission;
import java.security.PermissionCollection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DocTypePermissionCollection extends PermissionCollection {
  public static DocTypePermissionCollection getGroupPermissions(UserGroup userGroup) throws SQLException {
    DBMS db = UserGroup.getDBMS();
    PreparedStatement stmt;
    ResultSet rs;
    DocType type;
    boolean readOnly;

    // Result set, statement and connection are released in reverse order by the nested finally
    // blocks, also when reading a row fails.
    db.lockConnection();

    try {
      stmt = db.getStatement("DocTypePermission.getListByUserGroup");

      try {
        stmt.setInt(1, userGroup.getDBID());
        rs = stmt.executeQuery();

        try {
          DocTypePermissionCollection permColl = new DocTypePermissionCollection();

          while (rs.next()) {
            type = DocType.getDocTypeByID(rs.getInt(1));
            readOnly = rs.getBoolean(2);

            permColl.add(new DocTypePermission(type, readOnly));
          }

          return permColl;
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

  private Map permissions = new HashMap();

  public boolean implies(Permission p) {
    // The lookup uses the exact name, so a permission is found only when its name matches the
    // stored key character for character; the stored permission then decides.
    Permission actualPermission = (Permission)permissions.get(p.getName());

    return actualPermission != null && actualPermission.implies(p);
  }

  public Enumeration elements() {
    return Collections.enumeration(permissions.values());
  }

  public void add(Permission permission) {
    // Adding a permission whose name is already present replaces the earlier one.
    if (this.isReadOnly()) throw new SecurityException("Collection is read only");

    permissions.put(permission.getName(), permission);
  }

  public void save(UserGroup userGroup) throws SQLException {
    Iterator i;
    DBMS db = UserGroup.getDBMS();
    DocTypePermission perm;
    PreparedStatement stmt;

    db.openTransaction();

    try {
      // All rows for the group are deleted first, then one row per held permission is inserted, so
      // the stored set ends equal to the map. An exception skips the commit, and closeTransaction
      // still runs.
      stmt = db.getStatement("DocTypePermission.delete");

      try {
        stmt.setInt(1, userGroup.getDBID());
        stmt.executeUpdate();
      } finally {
        db.recycle(stmt);
      }

      i = permissions.values().iterator();
      while (i.hasNext()) {
        perm = (DocTypePermission)i.next();

        stmt = db.getStatement("DocTypePermission.add");

        try {
          stmt.setInt(1, userGroup.getDBID());
          stmt.setInt(2, perm.getDocType().getDBID());
          stmt.setBoolean(3, perm.isReadOnlyAccess());
          stmt.executeUpdate();
        } finally {
          db.recycle(stmt);
        }
      }

      db.commitTransaction();
    } finally {
      db.closeTransaction();
    }
  }
}
