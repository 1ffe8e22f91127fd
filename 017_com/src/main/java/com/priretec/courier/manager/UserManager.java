/*
 * Handles user lookups and password changes through one UserProvider, passing the inherited DBMS
 * handle on every call. The class has no explicit constructor, so it gets the public default one.
 * The two-argument setNewPassword fills in a markant from UserPassword and then hands over to the
 * three-argument form, so both routes reach the same provider call.
 */
package com.priretec.courier.manager;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.security.UserPassword;
import com.priretec.courier.manager.provider.UserProvider;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class UserManager extends Manager 
{
  private UserProvider userProvider = new UserProvider();
  

  
  public List<User> getUserList() throws EDBException
  {
    return userProvider.getUserList(getDBMS());
  }
  /**
   * Unlike getUserList(), asks the provider for a list that also includes deleted users.
   */
  public List<User> getUserListWithDeleted() throws EDBException
  {
    return userProvider.getUserListWithDeleted(getDBMS());
  }
  public List<User> getUserList(UserGroup userGroup) throws EDBException
  {
    return userProvider.getUserList(getDBMS(), userGroup);
  }
  public User getUser(int id) throws SQLException
  {
    return userProvider.getUser(getDBMS(), id);
  }
  public User getUserBySystemName(String login) throws SQLException
  {
    return userProvider.getUserBySystemName(getDBMS(), login);
  }
  public boolean isLoginNameExists(String login) throws SQLException
  {
    return userProvider.isLoginNameExists(getDBMS(), login);
  }
  /**
   * Declares the broad Exception rather than SQLException, so callers must handle any checked
   * exception from the provider.
   */
  public boolean isLastAdmin(User user) throws Exception
  {
    return userProvider.isLastAdmin(getDBMS(), user);
  }
  public boolean isPasswordUnique(User user, char[] passw) throws Exception
  {
    // The password goes to the provider as the same char array, unchanged.
    return userProvider.isPasswordUnique(getDBMS(), user, passw);
  }
  public int getNumOfOwnedDocs(User user) throws SQLException
  {
    return userProvider.getNumOfOwnedDocs(getDBMS(), user);
  }
  public void setNewPassword(User user, char[] passw, String markant) throws Exception
  {
    // Both the password array and the markant string are handed to the provider as given.
    userProvider.setNewPassword(getDBMS(), user, passw, markant);
  }
  public void setNewPassword(User user, char[] passw) throws Exception
  {
    // The markant comes from UserPassword.getMarkant() at call time, then goes to the
    // three-argument overload.
    setNewPassword(user, passw, UserPassword.getMarkant());
  }
  public List<User> getUsersOwned(AbstractKey<?> key) throws EDBException
  {
    // Accepts a key with any type argument.
    return userProvider.getUsersOwned(getDBMS(), key);
  }
}
