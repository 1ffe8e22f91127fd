/*
 * Reads user groups through one UserGroupProvider. It returns the group list, looks up a single
 * group by id or by name (optionally including deleted groups), and counts a group's members. Each
 * call passes the DBMS handle from the inherited getDBMS().
 */
package com.priretec.courier.manager;

import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.manager.provider.UserGroupProvider;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class UserGroupManager extends Manager
{
  /**
   * Created once with the manager and shared by all its methods.
   */
  private UserGroupProvider userGroupProvider         = new UserGroupProvider();
  
  
  /**
   * Package-private, so only code in com.priretec.courier.manager can create this manager.
   */
  UserGroupManager ()
  {
    super();
  }


  
  public List<UserGroup> getUserGroupList() throws EDBException
  {
    return userGroupProvider.getUserGroupList(getDBMS());
  }
  public UserGroup getUserGroup(int id) throws SQLException
  {
    return userGroupProvider.getUserGroup(getDBMS(), id);
  }
  public UserGroup getUserGroupByName(String name) throws SQLException
  {
    return userGroupProvider.getUserGroupByName(getDBMS(), name);
  }
  public UserGroup getUserGroupByNameWithDeleted(String name) throws SQLException
  {
    // Differs from getUserGroupByName only in which provider lookup it calls: the one that also
    // covers deleted groups.
    return userGroupProvider.getUserGroupByNameWithDeleted(getDBMS(), name);
  }
  public int getNumOfUserBelong(UserGroup group) throws SQLException
  {
    // Returns the member count from the provider as a plain int.
    return userGroupProvider.getNumOfUserBelong(getDBMS(), group);
  }
}
