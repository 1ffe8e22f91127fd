/*
 * Reads one document table's rows from its database table, relying on SimpleQuery to have gathered
 * the column metadata and built the SQL in its constructor. Rows come back in ROWINDEX order and
 * are appended to the IDocTable one by one, each column value converted by its column type.
 */
package com.priretec.courier.doc.contents;

import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Определение запроса для чтения таблиц документов.
 */
public class ReadQuery extends SimpleQuery {

  /**
   * @param dbms - подключение к БД.
   * @param table - таблица документа.
   */
  public ReadQuery(DBMS dbms, IDocTable table) throws ObjectNotFoundException {
    super(dbms, table);
  }

  /**
   * Строка запроса на чтение таблицы документа.
   */
  @Override
  protected String createQuery() throws ObjectNotFoundException {
    // Runs inside the SimpleQuery constructor after metaData is filled. For columns A and B of
    // table X the result is "SELECT T.A,T.B FROM X T WHERE T.DOC=? AND T.CONAME=? ORDER BY
    // T.ROWINDEX"; the trailing space of the FROM part separates it from ORDER BY.
    StringBuffer result = new StringBuffer("SELECT ");
    int i = 0;
    for (ColumnMetaData columnMetaData : metaData) {
      if (i != 0)
        result.append(",");
      result.append("T").append(".").append(columnMetaData.columnName);
      i++;
    }
    result.append(getSQLDefaultFromAndWhere());
    result.append("ORDER BY T.ROWINDEX");
    return result.toString();
  }

  @Override
  protected String getSQLDefaultFromAndWhere() throws ObjectNotFoundException {
    return  " FROM "+getDBTable()+" T WHERE T.DOC=? AND T.CONAME=? ";
  }

  /**
   * Выполнение запроса на чтение таблицы.
   * @param docID идентификатор документа.
   * @throws SQLException
   * @throws ObjectNotFoundException
   */
  @Override
  public void execute(int docID) throws SQLException, ObjectNotFoundException {
    // The connection stays locked for the whole read and is released in finally; result set and
    // statement are closed in reverse order of opening even when reading fails.
    dbms.lockConnection();
    try {
      PreparedStatement statement = dbms.prepareStatement(query);
      try {
        statement.setInt(1, docID);
        statement.setString(2, getContentName());
        ResultSet resultSet = statement.executeQuery();
        try {
          // rowIndex counts rows from zero; each row is added to the table before its values are
          // set.
          int rowIndex = 0;
          while (resultSet.next()) {
            table.addRowsTo(rowIndex);
            setTableValue(table, resultSet, dbms, rowIndex, metaData);
            rowIndex++;
          }
        } finally {
          resultSet.close();
        }
      } finally {
        statement.close();
      }
    } finally {
      dbms.releaseConnection();
    }
  }

  private void setTableValue(IDocTable table, ResultSet resultSet, DBMS dbms, int rowIndex, List<ColumnMetaData> metaData) {
    for (ColumnMetaData info : metaData)
      try {
        Object tableValue = info.typeDAO.getSQLArgument(resultSet, info.columnIndex, dbms);
        table.setValue(tableValue, rowIndex, info.columnName);
      } catch (Exception e) {
        Msg.logStackTrace(e);
        Msg.message(Msg.ALERT, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0447\u0442\u0435\u043d\u0438\u0438 \u0442\u0430\u0431\u043b\u0438\u0446\u044b " + table.getName() + ": " + info.columnName + ", " + e);
      }
  }
}
