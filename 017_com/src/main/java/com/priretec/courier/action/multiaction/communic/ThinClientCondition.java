package com.priretec.courier.action.multiaction.communic;

import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Отбираем документы,
 * адресованные организациям, использующим
 * тонкий клиент
 * */
public class ThinClientCondition
    implements IDocSelectCondition {
  /**
   * Получить запрос с условием отбора документов, адресованных тонким клиентам
   * @param string String
   * @return String
   */
  public String getSelectQuery(String string) {
    // The incoming query must already end inside a WHERE clause over the Doc table, because the
    // text is appended starting with AND and refers to Doc.ID.
    StringBuffer sb = new StringBuffer(string);
    sb.append(" AND EXISTS (");
    sb.append("SELECT Destination.* FROM Destination, Org ");
    sb.append(" WHERE Doc.ID = Destination.Doc AND");
    sb.append(" Org.ID = Destination.Org AND Org.UsesThinClient<>0)");
    return sb.toString();
  }

  /**
   * ничего не делаем
   * @param preparedStatement PreparedStatement
   * @param i int
   * @throws SQLException
   * @return int
   */
  public int setWhereValues(PreparedStatement preparedStatement, int i) throws SQLException {
    // This condition binds no parameters, so the next free parameter index is returned unchanged.
    return i;
  }
}
