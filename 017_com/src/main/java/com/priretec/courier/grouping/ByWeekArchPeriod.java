package com.priretec.courier.grouping;

import com.priretec.courier.doc.ArchPeriodByWeek;
import com.priretec.util.DBMS;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Группировка по архивным периодам. Позиции группы - экземпляры
 * <code>ArchPeriodByWeek</code>.
 */
public class ByWeekArchPeriod extends ByArchPeriod
{
  /**
   * Конструктор.
   */
  public ByWeekArchPeriod()
  {
    super("ByWeek", "По архивному периоду (неделя)", "Doc.ArchDate");
  }

  /**
   * Объединяет дневные позиции в недельные, суммируя количество документов.
   * @throws Exception
   * @return <code>ArrayList</code> of <code>ArchPeriodByWeek</code>.
   */
  public List getPossibilities(List groupObjects) throws Exception
  {
    // The rows come per day (see getQueryPattern). buildObject wraps each day row in an
    // ArchPeriodByWeek, and they are merged into weeks here.
    List dayPossibilities = super.getPossibilities(groupObjects);
    Map weeks = new LinkedHashMap(10);
    Iterator it = dayPossibilities.iterator();
    while (it.hasNext())
    {
      ArchPeriodByWeek archPeriodByWeek = (ArchPeriodByWeek) it.next();
      // The toString value is the week key, so day rows with equal strings share one entry.
      // LinkedHashMap keeps the weeks in the order first seen.
      Object weekObj = weeks.get(archPeriodByWeek.toString());
      if (weekObj == null)
      {
        weeks.put(archPeriodByWeek.toString(), archPeriodByWeek);
      }
      else
      {
        ArchPeriodByWeek week = (ArchPeriodByWeek) weekObj;
        // The first object for a week is changed in place to gather counts. For example, days with
        // 2, 5 and 1 documents give one week entry of 8.
        week.setDocCount(week.getDocCount() + archPeriodByWeek.getDocCount());
      }
    }
    return new ArrayList(weeks.values());
  }

  /**
   * Возвращает запрос для группировки по дням.
   */
  protected String getQueryPattern(DBMS db)
  {
    // Returns the day-level query, whose rows getPossibilities then merges into weeks.
    return db.getQuery("Grouping.getListByDay");
  }

  /**
   * Конструирует позицию из результата запроса.
   * @param rs результаты выполнения запроса <code>getList</code>.
   * @return позиция <code>ArchPeriodByWeek</code>
   * @throws Exception
   */
  protected Object buildObject(ResultSet rs) throws Exception
  {
    String string = rs.getString(1);
    Object result = null;
    if (string != null && string.length() != 0)
    {
      ArchPeriodByWeek day = new ArchPeriodByWeek(string, rs.getInt(2));
      result = day;
    }
    return result;
  }
}
