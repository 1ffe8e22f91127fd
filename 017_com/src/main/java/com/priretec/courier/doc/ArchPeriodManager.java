package com.priretec.courier.doc;

import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.Date;

/**
 * Менеджер архивных периодов системы.
 * Создаёт недостающие архивные периоды (общий период, месяц,
 * неделя и день), в которые попадает заданная дата.
 */
public class ArchPeriodManager {
  /**
   * Объект для реализации паттерна Singleton
   */
  private static ArchPeriodManager instance;

  /**
   * Пустой конструктор для реализации паттерна Singleton
   */
  private ArchPeriodManager() {}

  /**
   * Получить/создать единственный экземпляр класса
   */
  public static ArchPeriodManager getInstance() {
    if (instance == null) instance = new ArchPeriodManager();
    return instance;
  }

  /**
   * Для каждого уровня архива ищет период, содержащий дату,
   * и создаёт его, если он ещё не существует.
   * 
   * @throws SQLException
   */
  public void createPeriods(Date created) throws SQLException {
    // Levels are handled in a fixed order: general, month, week, day. The found or created period
    // is not used further.
    ArchPeriod period;

    try {
      // EDBException means the period does not exist yet, so it is created. Any other SQLException
      // propagates and skips the remaining levels.
      period = ArchPeriod.getArchPeriodByDate(created);
    }
    catch (EDBException e) {
      period = new ArchPeriod(created);
      period.add();
    }

    try {
      period = ArchPeriodByMonth.getArchPeriodByMonth(created);
    }
    catch (EDBException e) {
      period = new ArchPeriodByMonth(created);
      period.add();
    }

    try {
      period = ArchPeriodByWeek.getArchPeriodByWeek(created);
    }
    catch (EDBException e) {
      period = new ArchPeriodByWeek(created);
      period.add();
    }

    try {
      period = ArchPeriodByDay.getArchPeriodByDay(created);
    }
    catch (EDBException e) {
      period = new ArchPeriodByDay(created);
      period.add();
    }
  }
}
