package com.priretec.courier.grouping;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DocIdSelectCondition implements IDocSelectCondition
{
  /** Значение поля Doc.ID. */
  private int docId;

  /**
   * Конструктор.
   * @param _docId идентификатор документа.
   */
  public DocIdSelectCondition(int _docId)
  {
    docId = _docId;
  }

  /**
   * Возвращает запрос, дополненный условием.
   * @param query запрос.
   * @return запрос, дополненный условием.
   */
  public String getSelectQuery(String query)
  {
    // Adds one placeholder, bound to docId by setWhereValues, which moves the index on by one.
    return new StringBuffer()
        .append(query).append(" AND Doc.ID=?")
        .toString();
  }

  public int setWhereValues(PreparedStatement stmt, int index) throws SQLException
  {
    stmt.setInt(index++, docId);
    return index;
  }
}
