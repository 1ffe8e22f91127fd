/*
 * Narrows a document query to documents that have a Destination row for one send batch, by
 * appending an EXISTS subquery with the batch's database ID written into the SQL text, so no
 * parameters need binding.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.format.SendBatch;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <p>Условие отбора для сгрупированных документов</p>
 * 
 */
public class SendBatchSelectCondition
  implements  IDocSelectCondition {

  private SendBatch batch;

  public SendBatchSelectCondition(SendBatch _batch) {
    batch = _batch;
  }

  public String getSelectQuery(String query) {
    // The given query must already end inside a WHERE clause that names the Doc table, because the
    // appended text starts with AND and refers to Doc.ID.
    return new StringBuffer()
        .append(query)
        .append(" AND EXISTS")
        .append(" (SELECT Destination.Doc FROM Destination")
        .append(" WHERE Destination.Packet=").append(batch.getDBID())
        .append(" AND Doc.ID = Destination.Doc )")
        .toString();
  }
 
  public int setWhereValues(PreparedStatement st, int startIndex) throws SQLException {

    int usedIndex = startIndex;

    // No placeholders were added, so startIndex comes back unchanged for the next condition to
    // use.
    return usedIndex;
  }

}
