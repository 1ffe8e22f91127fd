package com.priretec.courier.grouping;

import com.priretec.courier.doc.ArchPeriodByMonth;

import java.sql.ResultSet;

/**
 * Группировка по архивным периодам. Позиции группы - экземпляры
 * <code>ArchPeriodByMonth</code>.
 */
public class ByMonthArchPeriod extends ByArchPeriod
{
  /**
   * Конструктор.
   */
  public ByMonthArchPeriod()
  {
    super("ByMonth", "По архивному периоду (месяц)", "Doc.ArchDate");
  }

  /**
   * Конструирует позицию из результата запроса.
   * @param rs результаты выполнения запроса <code>getList</code>.
   * @return позиция <code>ArchPeriodByMonth</code>
   * @throws Exception
   */
  protected Object buildObject(ResultSet rs) throws Exception
  {
    // Column 1 holds the month key and column 2 the document count. A null or empty key gives no
    // position (null).
    String string = rs.getString(1);
    Object result = null;
    if (string != null && string.length() != 0)
    {
      ArchPeriodByMonth day = new ArchPeriodByMonth(string, rs.getInt(2));
      result = day;
    }
    return result;
  }
}
