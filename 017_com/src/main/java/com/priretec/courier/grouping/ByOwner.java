package com.priretec.courier.grouping;

import com.priretec.courier.doc.GroupingData;
import com.priretec.courier.doc.User;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Группировка по владельцу.
 */
public class ByOwner extends ByDocAttribute
{
  /**
   * Конструктор.
   */
  public ByOwner()
  {
    super("ByOwner", "По владельцу документа", "Doc.Owner");
  }

  /**
   * Позиция группы - <code>GroupingData</code> с пользователем.
   * @param rs результаты выполнения запроса <code>getList</code>.
   * @return позиция - <code>GroupingData</code>.
   * @throws java.sql.SQLException.
   */
  protected Object buildObject(ResultSet rs) throws SQLException
  {
    int userID = rs.getInt(1);
    GroupingData result = null;
    // getInt returns 0 for SQL NULL, so a missing or zero owner ID gives no position (null).
    if (userID != 0)
    {
      User user = User.getUser(userID);
      result = new GroupingData(user, dbField, rs.getInt(2));
    }
    return result;
  }
}
