package com.priretec.courier.grouping;

import com.priretec.courier.doc.GroupingData;
import com.priretec.courier.doc.Org;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class ByOrganization extends ByDocAttribute
{
  /**
   * Конструктор.
   * @param systemID системное имя.
   * @param aName русское название.
   * @param f имя поля в БД.
   */
  protected ByOrganization(String systemID, String aName, String f)
  {
    super(systemID, aName, f);
  }

  /**
   * Позиция группы - <code>GroupingData</code>.
   * @param rs результаты выполнения запроса <code>getList</code>.
   * @return позиция - <code>GroupingData</code>.
   * @throws java.sql.SQLException.
   */
  protected Object buildObject(ResultSet rs) throws SQLException
  {
    int ID = rs.getInt(1);
    GroupingData result = null;
    // getInt returns 0 for SQL NULL, so a missing or zero organization ID gives no position
    // (null).
    if (ID != 0)
    {
      Org org = Org.getOrg(ID);
      result = new GroupingData(org, dbField, rs.getInt(2));
    }
    return result;
  }
}
