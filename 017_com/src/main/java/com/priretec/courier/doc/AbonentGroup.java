/*
 * Represents a named group of subscriber organisations that is stored in the database. The static
 * finders resolve the class object, caching it in abonentGroupClass, and then hand it to
 * DBMSObject list or single lookups together with a query suffix and its arguments. The static
 * block registers the "AbonentGroup" query prefix when the class is initialised, before any finder
 * runs. Group membership is read through ExternalOrg and written through AccessManager.
 */
package com.priretec.courier.doc;

import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class AbonentGroup extends DBMSObject {

  static {
    // The cached class object may still be null while the class initialises, so it is loaded here
    // first; registration needs a non-null class.
    Class c = AbonentGroup.abonentGroupClass;
    if (c == null) {
      c = loadClass("com.priretec.courier.doc.AbonentGroup");
      abonentGroupClass = c;
    }
    // Ties this class to the "AbonentGroup" prefix; the finders below pass only suffixes such as
    // "ByName" or "ByUserGroup".
    registerQueryPrefix(c, "AbonentGroup", true);
  }

  public static List getAbonentGroups() throws EDBException {
    Class c = abonentGroupClass;
    if (c == null) {
      c = loadClass("com.priretec.courier.doc.AbonentGroup");
      abonentGroupClass = c;
    }
    return getDBMSObjectList(c);
  }

  public static AbonentGroup getAbonentGroup(String name) throws SQLException {
    Class c = abonentGroupClass;
    if (c == null) {
      c = loadClass("com.priretec.courier.doc.AbonentGroup");
      abonentGroupClass = c;
    }
    // The single name is wrapped in a one-element argument array that matches the "ByName" suffix.
    return (AbonentGroup) DBMSObject.getDBMSObject(c, "ByName", new Object[] {name});
  }

  static AbonentGroup getAbonentGroup(int did) throws SQLException {
    Class c = abonentGroupClass;
    if (c == null) {
      c = loadClass("com.priretec.courier.doc.AbonentGroup");
      abonentGroupClass = c;
    }
    // Looks the group up by its numeric database id rather than by a named query.
    return (AbonentGroup) DBMSObject.getDBMSObject(c, did);
  }

  static List getAbonentGroups(UserGroup ug) throws EDBException {
    Class c = abonentGroupClass;
    if (c == null) {
      c = loadClass("com.priretec.courier.doc.AbonentGroup");
      abonentGroupClass = c;
    }
    return getDBMSObjectList(c, "ByUserGroup", new Object[] {ug});
  }

  static List getAbonentGroups(LocalOrg org) throws EDBException {
    Class c = abonentGroupClass;
    if (c == null) {
      c = loadClass("com.priretec.courier.doc.AbonentGroup");
      abonentGroupClass = c;
    }
    return getDBMSObjectList(c, "ByLocalOrg", new Object[] {org});
  }

  static List getAbonentGroups(ExternalOrg org) throws EDBException {
    Class c = abonentGroupClass;
    if (c == null) {
      c = loadClass("com.priretec.courier.doc.AbonentGroup");
      abonentGroupClass = c;
    }
    return getDBMSObjectList(c, "ByExternalOrg", new Object[] {org});
  }

  static List getAbonentGroups(RecipientList rlist) throws EDBException {
    Class c = abonentGroupClass;
    if (c == null) {
      c = loadClass("com.priretec.courier.doc.AbonentGroup");
      abonentGroupClass = c;
    }
    return getDBMSObjectList(c, "ByRecipientList", new Object[] {rlist});
  }

  public static List getAbonentGroups(NetworkAccess networkAccess) throws EDBException {
    Class c = abonentGroupClass;
    if (c == null) {
      c = loadClass("com.priretec.courier.doc.AbonentGroup");
      abonentGroupClass = c;
    }
    return getDBMSObjectList(c, "ByNetworkAccess", new Object[] {networkAccess});
  }

  private String name;

  public AbonentGroup() {
  }

  public AbonentGroup(String _name) {
    name = _name;
  }

  /**
   * Returns the raw name, so a group made with the no-argument constructor prints as null until
   * setName is called.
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

  /**
   * Membership is not kept in this object; each call asks ExternalOrg for the organisations linked
   * to this group.
   */
  public List getAbonents() throws SQLException {
    return ExternalOrg.getExternalOrgs(this);
  }

  public void setAbonents(List orgs) throws SQLException {
    // Replaces the membership through AccessManager under the "AbonentGroup" key, with this group
    // as the owner of the list.
    AccessManager.setAccess("AbonentGroup", this, orgs);
  }

  static Class abonentGroupClass;

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
   * as its cause, so callers need no try block.
   */
  static Class loadClass(String className) {
    Class c = null;
    try {
      c = Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      NoClassDefFoundError error = new NoClassDefFoundError();
      error.initCause(ex);
      throw error;
    }
    return c;
  }
}
