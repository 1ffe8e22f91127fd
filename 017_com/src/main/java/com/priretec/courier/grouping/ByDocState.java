package com.priretec.courier.grouping;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.GroupingData;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Группировка по статусу документа.
 */
public class ByDocState extends ByDocAttribute
{
  /**
   * Конструктор.
   */
  public ByDocState()
  {
    super("ByDocState", "По статусу документа", "Doc.State");
  }

  /**
   * Позиция группы - <code>GroupingData</code>.
   * @param rs результаты выполнения запроса <code>getList</code>.
   * @return позиция - <code>GroupingData</code>.
   * @throws java.sql.SQLException.
   */
  protected Object buildObject(ResultSet rs) throws SQLException
  {
    int docStateID = rs.getInt(1);
    GroupingData result = null;
    // getInt returns 0 for SQL NULL, so a missing or zero state gives no position (null).
    if (docStateID != 0)
    {
      DocState data = DocState.getDocStateByID(docStateID);
      result = new GroupingData(data, dbField, rs.getInt(2));
    }
    return result;
  }
}
