/*
 * Records which sign level a sign key has within an organization and rebuilds those pairs from the
 * database. Reads map each row's first column to a SignKey and its second to a SignLevel through
 * their ID lookups. setListForOrg replaces an organization's whole set inside one transaction and
 * writes each pair through add.
 */
package com.priretec.courier.doc.sign;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
* Связь ключа подписи с типом подписи
*/
public class SignKeyLevel
{

 /**
  * Returns an empty list when the organization has no rows. The objects come from the two-argument
  * constructor, so blocked is false on each one.
  */
 public static List getListByOrg(Org org) throws SQLException
 {
  DBMS db = Org.getDBMS();
  db.lockConnection();
  try{
   PreparedStatement stmt = db.getStatement("SignKeyLevel.getListByOrg");
   try{
    stmt.setInt(1, org.getDBID());
    ResultSet rs = stmt.executeQuery();
    try{
     List result = new ArrayList();
     // Each row costs two further lookups, one for the key and one for the level.
     while(rs.next())
     {
      SignKey key = SignKey.getSignKeyByID(rs.getInt(1));
      SignLevel level = SignLevel.getSignLevelByID(rs.getInt(2));
      result.add(new SignKeyLevel(key, level));
     }
     return result;
    }finally{
     rs.close();
    }
   }finally{
    db.recycle(stmt);
   }
  }finally{
   db.releaseConnection();
  }
 }

 /**
  * Queries the system database rather than Org.getDBMS(). It builds a result from the first row
  * only and returns null when no row matches the document's organization, the document and the
  * key.
  */
 public static SignKeyLevel getByDoc(Doc doc, SignKey signKey) throws SQLException
 {
  DBMS db = DBMS.getSystemDBMS();
  db.lockConnection();
  try{
   PreparedStatement stmt = db.getStatement("SignKeyLevel.getByDoc");
   try{
    stmt.setInt(1, doc.getOrg().getDBID());
    stmt.setInt(2, doc.getDBID());
    stmt.setInt(3, signKey.getDBID());
    ResultSet rs = stmt.executeQuery();
    try{
     SignKeyLevel result = null;
     if(rs.next())
     {
      SignKey key = SignKey.getSignKeyByID(rs.getInt(1));
      SignLevel signLevel = SignLevel.getSignLevelByID(rs.getInt(2));
      result = new SignKeyLevel(key, signLevel);
     }
     return result;
    }finally{
     rs.close();
    }
   }finally{
    db.recycle(stmt);
   }
  }finally{
   db.releaseConnection();
  }
 }

 /**
  * Deletes every pair for the organization, then inserts the list's elements in iteration order.
  * If any insert throws, the commit is skipped and closeTransaction still runs from finally. Each
  * element must be a SignKeyLevel with key and level set, because add reads both IDs.
  */
 public static void setListForOrg(Org org, List list) throws SQLException
 {
  DBMS db = Org.getDBMS();
  db.openTransaction();
  try{
   PreparedStatement stmt = db.getStatement("SignKeyLevel.deleteAllForOrg");
   try{
    stmt.setInt(1, org.getDBID());
    stmt.executeUpdate();
   }finally{
    db.recycle(stmt);
   }
   Iterator i = list.iterator();
   while(i.hasNext())
   {
    SignKeyLevel skl = (SignKeyLevel)i.next();
    skl.add(org);
   }
   db.commitTransaction();
  }finally{
   db.closeTransaction();
  }
 }

 private SignKey key;
 private SignLevel level;
 private boolean blocked;

 public SignKeyLevel()
 {
 }

 public SignKeyLevel(SignKey k, SignLevel l)
 {
  key = k;
  level = l;
 }

 public SignKeyLevel(SignKey k, SignLevel l, boolean blocked)
 {
  this(k, l);
  this.blocked = blocked;
 }

 public String toString()
 {
  return "";
 }

 public SignKey getKey()
 {
  return key;
 }

 public void setKey(SignKey _key)
 {
  key = _key;
 }

 public SignLevel getLevel()
 {
  return level;
 }

 public void setLevel(SignLevel _level)
 {
  level = _level;
 }

 public boolean isBlocked()
 {
  return blocked;
 }

 public void setBlocked(boolean blocked)
 {
  this.blocked = blocked;
 }

 private void add(Org org) throws SQLException
 {
  DBMS db = Org.getDBMS();
  PreparedStatement stmt = db.getStatement("SignKeyLevel.add");
  try{
   stmt.setInt(1, org.getDBID());
   // The insert takes org, level, key, blocked, which is not the key-then-level column order of the reads.
   stmt.setInt(2, level.getDBID());
   stmt.setInt(3, key.getDBID());
   stmt.setBoolean(4, blocked);
   stmt.executeUpdate();
  }finally{
   db.recycle(stmt);
  }
 }

}
