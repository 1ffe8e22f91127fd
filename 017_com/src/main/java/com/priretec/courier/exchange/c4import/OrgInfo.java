/*
 * Loads organizations from the source ORG table together with their accounts, system name and
 * crypto key reference, for the importer. readOrgs builds one instance per row and turns null
 * values in the eight text columns into empty strings. It then fills in the rest in a fixed order:
 * accounts first, then the system name found from those accounts, then extra accounts and the key
 * reference, both of which need the system name.
 */
package com.priretec.courier.exchange.c4import;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class OrgInfo {
  
  /**
   * ORG column value, passed to AccountInfo.readAccounts to fetch this organization's accounts.
   */
  String key;
  String name;
  String inn;
  String kpp;
  String okpo;
  String name_v;
  String pred;
  String buh;
  
  /**
   * Null when no account of the organization appears in USERLIST. The later lookups and the import
   * then skip the organization.
   */
  String systemName;
  /**
   * Public key reference from USERNAME for the system name, or null if there is none.
   */
  String keyInfo;
  List accounts;
  
  static List readOrgs(DBMS db) 
  throws Exception {
    PreparedStatement stmt = db.prepareStatement
    ("SELECT ORG,NAME,INN,KPP,OKPO,NAME_V,PRED,BUH FROM ORG");
    try {
      ResultSet rs = stmt.executeQuery();
      try {
        List orgs = new ArrayList();
        while (rs.next()) {
          OrgInfo org = new OrgInfo();
          org.key = rs.getString(1);
          if (org.key == null) org.key = "";
          org.name = rs.getString(2);
          if (org.name == null) org.name = "";
          org.inn = rs.getString(3);
          if (org.inn == null) org.inn = "";
          org.kpp = rs.getString(4);
          if (org.kpp == null) org.kpp = "";
          org.okpo = rs.getString(5);
          if (org.okpo == null) org.okpo = "";
          org.name_v = rs.getString(6);
          if (org.name_v == null) org.name_v = "";
          org.pred = rs.getString(7);
          if (org.pred == null) org.pred = "";
          org.buh = rs.getString(8);
          if (org.buh == null) org.buh = "";
          
          // Order matters: findSystemName scans the accounts just read, and readUserList and
          // readCryptoKeyInfo both return early when there is no system name.
          org.accounts = AccountInfo.readAccounts(db, org.key);
          org.findSystemName(db);
          org.readUserList(db);
          org.readCryptoKeyInfo(db);
          orgs.add(org);
        }
        return orgs;
      } finally {
        rs.close();
      }
    } finally {
      stmt.close();
    }
  }
  
  /**
   * Linear search by account number. Returns null when no account matches.
   */
  private AccountInfo getAccount(String nls) 
  throws Exception {
    for (Iterator i=accounts.iterator(); i.hasNext();) {
      AccountInfo a = (AccountInfo) i.next();
      if (nls.equals(a.nls)) return a;
    }
    return null;
  }
  
  private void findSystemName(DBMS db) 
  throws Exception {
    PreparedStatement stmt = db.prepareStatement
    ("SELECT USER_NAME FROM USERLIST WHERE NLS=?");
    try {
      for (Iterator i=accounts.iterator(); i.hasNext();) {
        AccountInfo a = (AccountInfo) i.next();
        stmt.setString(1, a.nls);
        ResultSet rs = stmt.executeQuery();
        try {
          // Takes the first non-null USER_NAME, trying accounts in list order and rows in result
          // order. One prepared statement is reused for every account.
          while (rs.next()) {
            systemName = rs.getString(1);
            if (systemName != null) return;
          }
        } finally {
          rs.close();
        }
      }
    } finally {
      stmt.close();
    }
  }
  
  private void readUserList(DBMS db) 
  throws Exception {
    if (systemName == null) return;
    PreparedStatement stmt = db.prepareStatement
    ("SELECT NLS FROM USERLIST WHERE USER_NAME=?");
    try {
      stmt.setString(1, systemName);
      ResultSet rs = stmt.executeQuery();
      try {
        while (rs.next()) {
          String nls = rs.getString(1);
          // A null number becomes an empty string so getAccount can compare it. Each USERLIST
          // account under this system name is marked for import, and one not read before is added
          // with an empty name.
          if (nls == null) nls = "";
          AccountInfo a = getAccount(nls);
          if (a == null) {
            a = new AccountInfo();
            a.nls = nls;
            a.namls = "";
            accounts.add(a);
          }
          a.doImport = true;
        }
      } finally {
        rs.close();
      }
    } finally {
      stmt.close();
    }
  }
  
  private void readCryptoKeyInfo(DBMS db) 
  throws Exception {
    if (systemName == null) return;
    PreparedStatement stmt = db.prepareStatement
    ("SELECT \"KEY\" FROM USERNAME WHERE SHORTNAME=?");
    try {
      stmt.setString(1, systemName);
      ResultSet rs = stmt.executeQuery();
      try {
        // Only the first matching row is used. With no row, keyInfo stays null and no crypto key
        // is attached.
        if (rs.next()) keyInfo = rs.getString(1);
      } finally {
        rs.close();
      }
    } finally {
      stmt.close();
    }
  }
   
}
