/*
 * Chooses which organisation name to show for a document: normally its own organisation, but when
 * that organisation equals the session's current one, the names of all destination organisations.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class GetOrgDoc extends AbstractVFieldProc
{

  public GetOrgDoc()
  {
    super("Получение Создателя/адресата");
  }

  public String getFieldValue(final Doc doc, DocContent dc)
  {
    String orgName;

    try
    {
      orgName = doc.getOrg().getName();
      if (doc.getOrg().equals(Session.getSession().getCurrentOrg()))
      {//ИСХОДЯЩИЙ
        // Names are joined with ", " that is added only while more destinations remain, so targets
        // A and B give "A, B" and no destinations give an empty string.
        List<DocDestination> docDestinations = doc.getDestinations();
        StringBuffer docDestName = new StringBuffer();
        Iterator<DocDestination> docDestinationIterator = docDestinations.iterator();
        while (docDestinationIterator.hasNext())
        {
          DocDestination docDestination = docDestinationIterator.next();
          docDestName.append(docDestination.getTargetOrg().getName());
          if (docDestinationIterator.hasNext())
          {
            docDestName.append(", ");
          }
        }
        orgName = docDestName.toString();
      }
    } catch (SQLException e)
    {
      // A database error while reading organisations yields an empty name.
      orgName = "";
    }

    return orgName;
  }
}
