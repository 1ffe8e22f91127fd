package com.priretec.courier.grouping;

import com.priretec.util.DescriptorDB;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Абстрактная группировка по параметру документа типа
 * <code>DescriptorDB</code>.
 */
public abstract class ByDocAttribute<T> extends Grouping<T>
{
  /**
   * Конструктор.
   * @param systemID системное имя.
   * @param aName русское название.
   * @param field имя поля в БД.
   */
  protected ByDocAttribute(String systemID, String aName, String field)
  {
    super(systemID, aName, field);
  }

  /**
   * Позиция группы - <code>DescriptorDB</code>.
   * @param stmt the prepared <code>Statement</code> for use.
   * @param i первый свободный индекс в запросе.
   * @param value позиция.
   * @return следующий свободный индекс в запросе
   * @throws java.sql.SQLException.
   */
  public int prepareCondition(PreparedStatement stmt, int i, Object value) throws SQLException
  {
    // Only a DescriptorDB binds a parameter. For example, i=3 binds index 3 and returns 4. Any
    // other value returns i unchanged.
    if (value instanceof DescriptorDB)
    {
      int id = ((DescriptorDB) value).getDBID();
      stmt.setInt(i++, id);
    }
    return i;
  }
}
