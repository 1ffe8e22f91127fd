package com.priretec.courier.grouping;

import com.priretec.courier.doc.ArchPeriod;

import java.sql.ResultSet;

/**
 * Группировка по архивным периодам. Позиции группы - экземпляры
 * <code>ArchPeriod</code>.
 */
public class ByYearArchPeriod extends ByArchPeriod
{
  /**
   * Конструктор.
   */
  public ByYearArchPeriod()
  {
    super("ByYear", "По архивному периоду (год)", "Doc.ArchDate");
  }

  /**
   * Конструирует позицию из результата запроса.
   * @param rs результаты выполнения запроса <code>getList</code>.
   * @return позиция - стандартный <code>ArchPeriod</code>
   * @throws Exception
   */
  protected Object buildObject(ResultSet rs) throws Exception
  {
    // Column 1 holds the year key and column 2 the document count. A null or empty key gives no
    // position (null).
    String string = rs.getString(1);
    Object result = null;
    if (string != null && string.length() != 0)
    {
      ArchPeriod year = new ArchPeriod(string, rs.getInt(2));
      result = year;
    }
    return result;
  }
}
