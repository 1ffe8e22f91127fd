package com.priretec.courier.grouping;

import com.priretec.courier.doc.Org;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Condition that limits the selection to documents with the given Doc.DBCreatorID and creator
 * organization.
 */
public class CreatorIdSelectCondition implements IDocSelectCondition
{
  /** Значение поля Doc.DBCreatorID. */
  private int creatorDocId;

  private Org creator;

  /**
   * Конструктор.
   * @param _creatorDocId значение поля Doc.DBCreatorID.
   * @param _creator организация-создатель документа.
   */
  public CreatorIdSelectCondition(int _creatorDocId, Org _creator)
  {
    creatorDocId = _creatorDocId;
    creator = _creator;
  }

  /**
   * Возвращает запрос, дополненный условием.
   * @param query запрос.
   * @return запрос, дополненный условием.
   */
  public String getSelectQuery(String query)
  {
    // Adds two placeholders. setWhereValues binds exactly two, creator ID first and organization
    // second, so the order here must match.
    return new StringBuffer()
        .append(query).append(" AND Doc.DBCreatorID=? AND Doc.Org=?")
        .toString();
  }

  /**
   * Устанавливает значение параметра запроса.
   * @param stmt запрос.
   * @param index первый свободный индекс.
   * @return следующий свободный индекс.
   * @throws java.sql.SQLException устанавливая параметр запроса.
   */
  public int setWhereValues(PreparedStatement stmt, int index)
      throws SQLException
  {
    stmt.setInt(index++, creatorDocId);
    // creator is dereferenced here, so it must not be null when the condition is applied.
    stmt.setInt(index++, creator.getDBID());
    return index;
  }
}
