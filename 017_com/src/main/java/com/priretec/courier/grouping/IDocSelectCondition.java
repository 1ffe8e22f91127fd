package com.priretec.courier.grouping;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <p>Условие отбора документов</p>
 * данный интерфейс может использоваться для реализации
 * отбора (для формирования запроса к БД указанных реализаций)
 * любого типа объекта, с которым связаны документы
 *
 */
public interface IDocSelectCondition {

  /**
   * Функция возвращает basic запрос для выбора документов
   *
   *
   * @return basic запрос для выбора документов с добавленнием
   * требуемых условий выбора
   */
  public String getSelectQuery(String query);
  /**
   * Функция устанавливает значения в where clause
   *
   * @param st PreparedStatement
   *
   * @return возвращает индекс для следующего значения
   *
   * @throws SQLException
   */
  public int setWhereValues(PreparedStatement st, int startIndex)  throws SQLException ;


}
