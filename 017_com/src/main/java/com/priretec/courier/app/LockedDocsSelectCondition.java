/*
 * Narrows a document select query to a fixed set of document IDs by appending an IN list written
 * straight into the SQL text, with no bind parameters.
 */
package com.priretec.courier.app;

import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

public class LockedDocsSelectCondition implements IDocSelectCondition
{

  private final Collection docIDs;

  public LockedDocsSelectCondition(Collection docIDs)
  {
    this.docIDs = docIDs;

  }

  /**
   * For IDs 3 and 7 and query Q, returns "Q AND Doc.Id IN (3,7)"; every element must be an Integer
   * or the cast throws.
   */
  public String getSelectQuery(String selectQuery)
  {

    StringBuffer buffer = new StringBuffer(selectQuery).append(" AND Doc.Id IN (");
    Integer integ;
    for (Iterator it = docIDs.iterator(); it.hasNext(); )
    {
      integ = (Integer) it.next();

      buffer.append(integ);
      if (it.hasNext()) buffer.append(",");
    }

    buffer.append(")");
    return buffer.toString();
  }


  /**
   * No placeholders are added, so the next parameter index is returned unchanged.
   */
  public int setWhereValues(PreparedStatement stmt, int index) throws SQLException
  {
    return index;
  }
}
