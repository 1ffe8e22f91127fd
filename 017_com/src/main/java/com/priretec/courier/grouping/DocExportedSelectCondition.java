package com.priretec.courier.grouping;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DocExportedSelectCondition implements IDocSelectCondition
{
  private boolean exported;

  public DocExportedSelectCondition(boolean _exported)
  {
    exported = _exported;
  }

  /**
   * Возвращает запрос, дополненный заданным условием.
   * @param query запрос.
   * @return запрос, дополненный заданным условием.
   */
  public String getSelectQuery(String query)
  {
    // Adds one placeholder, which setWhereValues binds as a boolean. For example, index 2 binds 2
    // and returns 3.
    return new StringBuffer()
        .append(query).append(" AND Doc.Exported=?")
        .toString();
  }

  /**
   * Устанавливает значение аргумента заданного условием.
   * @param stmt запрос.
   * @param index первый свободный индекс.
   * @return следующий свободный индекс.
   * @throws java.sql.SQLException устанавливая значение параметра.
   */
  public int setWhereValues(PreparedStatement stmt, int index)
      throws SQLException
  {
    stmt.setBoolean(index++, exported);
    return index;
  }
}
