/*
 * Represents a user group that is stored and loaded through DBMSObject. The static block registers
 * the "UserGroup" query prefix, and the static lookups by id, by name, by name including deleted
 * rows, and for the full list all go through the base class with this class as the key. The
 * default and trash folders are kept as database ids and are loaded as Folder objects on each get.
 * Document-type permissions are loaded lazily, cached in a transient field and written after the
 * base save. Abonent-group access goes through AccessManager, and the set of available external
 * orgs depends on the all-orgs flag.
 */
package com.priretec.courier.doc;

import com.priretec.util.AccessManager;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

public class UserGroup extends DBMSObject
{
	/**
	 * Runs once when the class loads, so the prefix is registered before any lookup below uses it;
	 * the ternary fills and then reuses the cached userGroupClass.
	 */
	static
	{
		registerQueryPrefix(UserGroup.userGroupClass == null ? (userGroupClass = classForName("com.priretec.courier.doc.UserGroup")) : UserGroup.userGroupClass, "UserGroup", true);
	}

	public static Vector getUserGroupList() throws com.priretec.util.EDBException
	{
		return getDBMSObjectList(userGroupClass == null ? (userGroupClass = classForName("com.priretec.courier.doc.UserGroup")) : userGroupClass);
	}

	public static UserGroup getUserGroup(int id) throws SQLException
	{
		return (UserGroup)getDBMSObject(userGroupClass == null ? (userGroupClass = classForName("com.priretec.courier.doc.UserGroup")) : userGroupClass, id);
	}

	public static UserGroup getUserGroupByName(String name) throws SQLException
	{
		return (UserGroup)getDBMSObject(userGroupClass == null ? (userGroupClass = classForName("com.priretec.courier.doc.UserGroup")) : userGroupClass, "ByName", new Object[]{name});
	}

	public static UserGroup getUserGroupByNameWithDeleted(String name) throws SQLException
	{
		return (UserGroup)getDBMSObject(userGroupClass == null ? (userGroupClass = classForName("com.priretec.courier.doc.UserGroup")) : userGroupClass, "ByNameWithDeleted", new Object[]{name});
	}
	
	public UserGroup()
	{
	}

	public String toString()
	{ return name; }

	public String getName()
	{ return name; }

	public void setName(String newName)
	{ this.name = newName; }

	/**
	 * Only the folder's database id is kept, and null clears the setting; the Folder itself is
	 * loaded again on each getDefaultFolder call.
	 */
	public void setDefaultFolder(Folder newDefaultFolder)
	{
		if (newDefaultFolder != null)
			this.defaultFolderID = new Integer(newDefaultFolder.getDBID());
		else
			this.defaultFolderID = null;
	}

	/**
	 * A failed load (EDBException) is reported as null, the same result as an unset folder.
	 */
	public Folder getDefaultFolder()
	{
		if (defaultFolderID == null) return null;
		try
		{
			return Folder.getFolder(defaultFolderID);
		}
		catch (EDBException exc)
		{
			return null;
		}
	}

	public void setTrashFolder(Folder newTrashFolder)
	{
		if (newTrashFolder != null)
			this.trashFolderID = new Integer(newTrashFolder.getDBID());
		else
			this.trashFolderID = null;
	}

	/**
	 * Works like getDefaultFolder: a missing id or a load failure both give null.
	 */
	public Folder getTrashFolder()
	{
		if (trashFolderID == null) return null;
		try
		{
			return Folder.getFolder(trashFolderID);
		}
		catch (EDBException exc)
		{
			return null;
		}
	}

	public boolean isToAllOrgsAccess()
	{ return toAllOrgsAccess; }
	public void setToAllOrgsAccess(boolean _toAllOrgsAccess)
	{ this.toAllOrgsAccess = _toAllOrgsAccess; }
	
	/**
	 * Lists User objects through the "ByUserGroup" query, passing this group as the only
	 * parameter.
	 */
	public Vector getUserList() throws EDBException
	{
		return getDBMSObjectList(userClass == null ? (userClass = classForName("com.priretec.courier.doc.User")) : userClass, "ByUserGroup", new Object[]{this});
	}

	/**
	 * The connection stays locked for the whole query. The nested finally blocks close the result
	 * set, recycle the statement and release the connection in reverse order, even when the query
	 * fails. If the query returns no row, the count is 0.
	 */
	public int getNumOfUserBelong() throws SQLException
	{
		db.lockConnection();
		try
		{
			PreparedStatement stmt = db.getStatement("UserGroup.getNumOfUserBelong");
			try
			{
				stmt.setInt(1, dbID);
				ResultSet rs = stmt.executeQuery();
				try
				{
					if (!rs.next()) return 0;
					return rs.getInt(1);
				}
				finally
				{ rs.close(); }
			}
			finally
			{ db.recycle(stmt); }
		}
		finally
		{ db.releaseConnection(); }
	}
	
	public DocTypePermissionCollection getDocTypePermissions() throws SQLException
	{
		// Loads on the first call only; later calls return the cached collection until
		// refreshDocTypePermissions or setDocTypePermissions replaces it.
		if (docTypeAccess == null) refreshDocTypePermissions();
		return docTypeAccess;
	}

	public void refreshDocTypePermissions() throws SQLException
	{
		this.docTypeAccess = DocTypePermissionCollection.getGroupPermissions(this);
	}

	public void setDocTypePermissions(DocTypePermissionCollection value)
	{
		this.docTypeAccess = value;
	}
	
	public void save() throws SQLException
	{
		super.save();

		// Permissions are written only if they were loaded or set on this instance; otherwise the
		// stored permissions are left as they are.
		if (docTypeAccess != null)
			docTypeAccess.save(this);
	}

	public List getAbonentGroups() throws com.priretec.util.EDBException
	{
		return AbonentGroup.getAbonentGroups(this);
	}
	
	public void setAbonentGroups(List agroups) throws SQLException
	{
		AccessManager.setAccess("UserGroup", this, agroups);
	}
	
	public List getAvailableAbonents() throws com.priretec.util.EDBException
	{
		// With the flag set, every external org is returned; otherwise only the orgs linked to
		// this group.
		if (toAllOrgsAccess) return ExternalOrg.getExternalOrgList();
		return ExternalOrg.getExternalOrgs(this); 
	}

	/**
	 * Equal by a positive database ID, as Folder is: a group read again after the object cache is
	 * cleared equals the one a loaded user holds.
	 */
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		return (o instanceof UserGroup) && (dbID > 0) && (((UserGroup)o).dbID == dbID);
	}

	public int hashCode()
	{
		// Matches equals, because equal groups share a dbID; unsaved groups (for example dbID 0)
		// all get the same hash but still equal only themselves.
		return dbID;
	}
	
	private String name;
	private Integer defaultFolderID;
	private Integer trashFolderID;
	private boolean toAllOrgsAccess;
	/**
	 * Transient, so it is null after deserialization and is reloaded on the next
	 * getDocTypePermissions.
	 */
	private transient DocTypePermissionCollection docTypeAccess;

	static Class userGroupClass;
	static Class userClass;
	
    /**
     * Turns a missing class into an unchecked NoClassDefFoundError that keeps the cause, so static
     * initializers and lookups need no checked handling.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException x)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
    }
}
