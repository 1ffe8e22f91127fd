package com.priretec.courier.grouping;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.GroupingData;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Группировка по типу документа.
 */
public class ByDocType extends ByDocAttribute
{
  /**
   * Конструктор.
   */
  public ByDocType()
  {
    super("ByDocType", "По типу документа", "Doc.DocType");
  }

  /**
   * Позиция группы - <code>GroupingData</code>.
   * @param rs результаты выполнения запроса <code>getList</code>.
   * @return позиция - <code>GroupingData</code>.
   * @throws java.sql.SQLException.
   */
  protected Object buildObject(ResultSet rs) throws SQLException
  {
    int id = rs.getInt(1);
    GroupingData result = null;
    // getInt returns 0 for SQL NULL, so a missing or zero type gives no position (null).
    if (id != 0)
    {
      DocType data = DocType.getDocTypeByID(id);
      result = new GroupingData(data, dbField, rs.getInt(2));
    }
    return result;
  }
}
