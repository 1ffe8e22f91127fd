package com.priretec.courier.grouping;

import com.priretec.courier.doc.ArchPeriodByDay;

import java.sql.ResultSet;

/**
 * Группировка по архивным периодам. Позиции группы - экземпляры
 * <code>ArchPeriodByDay</code>.
 */
public class ByDayArchPeriod extends ByArchPeriod
{
  /**
   * Конструктор.
   */
  public ByDayArchPeriod()
  {
    super("ByDay", "По архивному периоду (день)", "Doc.ArchDate");
  }

  /**
   * Конструирует позицию из результата запроса.
   * @param rs результаты выполнения запроса <code>getList</code>.
   * @return позиция - экземпляр <code>ArchPeriodByDay</code>
   * @throws Exception
   */
  protected Object buildObject(ResultSet rs) throws Exception
  {
    // Column 1 holds the period key and column 2 the document count. A null or empty key gives no
    // position (null).
    String string = rs.getString(1);
    Object result = null;
    if (string != null && string.length() != 0)
    {
      ArchPeriodByDay day = new ArchPeriodByDay(string, rs.getInt(2));
      result = day;
    }
    return result;
  }
}
