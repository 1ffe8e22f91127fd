/*
 * Loads the account rows for one ORG value from table LS01 into a list of AccountInfo holders. In
 * each holder, a null NLS or NAMLS becomes an empty string. The doImport flag is not set here, so
 * it stays false.
 */
package com.priretec.courier.exchange.c4import;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

class AccountInfo
{
  String nls;
  String namls;
  boolean doImport;

  static List readAccounts(DBMS db,String key) throws Exception
  {
    PreparedStatement stmt = db.prepareStatement("SELECT NLS,NAMLS FROM LS01 WHERE ORG=?");
    try
    {
      stmt.setString(1,key);
      ResultSet rs = stmt.executeQuery();
      try
      {
        List l = new ArrayList();
        while(rs.next())
        {
          AccountInfo ai = new AccountInfo();
          ai.nls = rs.getString(1);
          // NLS is trimmed but NAMLS is not, so account numbers compare without padding while
          // names keep their stored text.
          if(ai.nls == null) ai.nls = "";
          else ai.nls = ai.nls.trim();
          ai.namls = rs.getString(2);
          if(ai.namls == null) ai.namls = "";
          l.add(ai);
        }
        return l;
      }
      finally
      {
        rs.close();
      }
    }
    finally
    {
      stmt.close();
    }
  }

}
