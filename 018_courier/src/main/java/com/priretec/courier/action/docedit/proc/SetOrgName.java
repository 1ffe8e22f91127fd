/*
 * Fills the configured field with the name of the organization owning the document. It also sets
 * OrgSystemName to INN_KPP and sets Uid, both taken from the first row of EGRUL_ORG_PROPERTY. With
 * no rows, OrgSystemName becomes "_" and Uid is empty. Every exception is swallowed, so a failure
 * partway leaves earlier fields set and later ones unchanged.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Element;

public class SetOrgName extends AbstractEditProc
{
  private String field;
  
  public SetOrgName()
  {
    super("Заполнение поля Наименование организации");
  }

  @Override
  public void init(Element xnode)
  {
    field = xnode.getAttribute("field");
  }

  @Override
  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
  {
    try
    {

      String inn = "";
      String kpp = "";
      String uid = "";

      DBMS db = Session.getCommonManager().getDBMS();
      PreparedStatement stmt = db.prepareStatement("select * from EGRUL_ORG_PROPERTY");
      ResultSet rs = null;
      try
      {
        rs = stmt.executeQuery();
        // Only one row is read, and with no ORDER BY the database decides which row comes first.
        if(rs.next())
        {
          inn = rs.getString("INN");
          kpp = rs.getString("KPP");
          uid = rs.getString("UID");
        }
      }
      finally
      {
        // Closing in finally releases the result set and statement even when the query throws.
        if(rs != null)
          rs.close();
        stmt.close();
      }

      dc.getField(field).setValue(dc.getOwnedDoc().getOrg().getName());
      dc.getField("OrgSystemName").setValue(inn + "_" + kpp);
      dc.getField("Uid").setValue(uid);
    }
    catch(Exception ignored)
    {
    }
  }
}
