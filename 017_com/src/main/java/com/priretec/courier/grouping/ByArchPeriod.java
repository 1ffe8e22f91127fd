package com.priretec.courier.grouping;

import com.priretec.courier.doc.ArchPeriod;
import com.priretec.courier.doc.event.ArchPeriodChangeListener;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Группировка по архивному периоду. Позиция - экземпляр
 * реализации <code>ArchPeriod</code>.
 */
public abstract class ByArchPeriod extends Grouping implements ArchPeriodChangeListener
{
  /**
   * Конструктор.
   * @param sysName системное имя.
   * @param aName имя.
   * @param field наименование поля для группировки.
   */
  protected ByArchPeriod(String sysName, String aName, String field)
  {
    super(sysName, aName, field);
    // Two placeholders, for example "Doc.ArchDate BETWEEN ? AND ?". prepareCondition must bind
    // exactly two values, start date first.
    selectConditionString = new StringBuffer(String.valueOf(dbField)).append(" BETWEEN ? AND ?").toString();
    // Every instance made registers itself, so archPeriodAdded reaches each grouping object that
    // has been created.
    ArchPeriod.addArchPeriodChangeListener(this);
  }

  /**
   * Позиция - экземпляр <code>ArchPeriod</code>.
   * @param stmt the SQL where-condition.
   * @param i start value.
   * @param value value for conditions.
   * @return last written item of the SQL where-condition.
   * @exception SQLException
   */
  public int prepareCondition(PreparedStatement stmt, int i, Object value) throws SQLException
  {
    ArchPeriod period;
    // A value that is not an ArchPeriod binds nothing and returns i unchanged, which leaves both
    // placeholders unbound.
    if (value instanceof ArchPeriod)
    {
      period = (ArchPeriod) value;
      // BETWEEN includes both ends, so documents dated exactly on either bound belong to the
      // period.
      stmt.setTimestamp(i++, new Timestamp(period.getDateFrom().getTime()));
      stmt.setTimestamp(i++, new Timestamp(period.getDateTo().getTime()));
    }
    return i;
  }

  /**
   * Добавлен новый архивный период. Актуальная группировка сбрасывается.
   * @param period добавленный <code>ArchPeriod</code>.
   */
  public void archPeriodAdded(ArchPeriod period)
  {
    fireGroupingChanged(period);
  }
}
