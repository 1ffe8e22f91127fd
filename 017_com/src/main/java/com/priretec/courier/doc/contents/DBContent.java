/*
 * Reads, writes and deletes a document's table rows in a database table. One DBContent is shared
 * per database connection through a weakly held cache. Each operation builds a fresh query object
 * for the given table and runs it for one document ID, turning ObjectNotFoundException into
 * SQLException. Write and delete lock the connection around their statement and release it in
 * finally.
 */
package com.priretec.courier.doc.contents;

import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.util.DBMS;

import java.lang.ref.WeakReference;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Хранение таблиц документов в таблицах БД: строка таблицы документа - строка таблицы БД
 * с колонками DOC (документ), CONAME (наименование области данных), ROWINDEX (номер строки)
 * и колонками сохраняемых полей.
 */
public class DBContent {

  /**
   * Keys are held weakly, and values through WeakReference, because a strong value would keep its
   * DBMS key reachable and the entry alive forever.
   */
  private static final Map<DBMS, WeakReference<DBContent>> contents = new WeakHashMap<DBMS, WeakReference<DBContent>>();

  private final DBMS dbms;

  private DBContent(DBMS dbms) {
    this.dbms = dbms;
  }

  /**
   * @param dbms - подключение к БД.
   * @return хранилище таблиц документов в этой БД.
   */
  public static synchronized DBContent getContent(DBMS dbms) {
    // The method is synchronized, so concurrent callers asking for the same DBMS receive the same
    // instance.
    WeakReference<DBContent> ref = contents.get(dbms);
    // A reference can remain after its object is collected, so a null from get also leads to
    // creating and caching a new instance.
    DBContent result = ref == null ? null : ref.get();
    if (result == null) {
      result = new DBContent(dbms);
      contents.put(dbms, new WeakReference<DBContent>(result));
    }
    return result;
  }

  /**
   * Чтение строк таблицы документа.
   */
  public void readTable(IDocTable table, int docID) throws SQLException {
    try {
      new ReadQuery(dbms, table).execute(docID);
    } catch (ObjectNotFoundException e) {
      // Only the message is carried over, so callers deal with SQLException alone.
      throw new SQLException(e.getMessage());
    }
  }

  /**
   * Запись строк таблицы документа.
   */
  public void writeTable(IDocTable table, int docID) throws SQLException {
    try {
      new WriteQuery(dbms, table).execute(docID);
    } catch (ObjectNotFoundException e) {
      throw new SQLException(e.getMessage());
    }
  }

  /**
   * Удаление строк таблицы документа.
   */
  public void deleteTable(IDocTable table, int docID) throws SQLException {
    try {
      new DeleteQuery(dbms, table).execute(docID);
    } catch (ObjectNotFoundException e) {
      throw new SQLException(e.getMessage());
    }
  }

  /**
   * Запрос на запись строк таблицы документа.
   */
  static class WriteQuery extends SimpleQuery {

    WriteQuery(DBMS dbms, IDocTable table) throws ObjectNotFoundException {
      super(dbms, table);
    }

    /**
     * INSERT INTO X (DOC,CONAME,ROWINDEX,A,B) VALUES (?,?,?,?,?)
     */
    @Override
    protected String createQuery() throws ObjectNotFoundException {
      // The three fixed columns always come first, so execute binds field values from parameter 4
      // onward, in the same metadata order as this loop.
      StringBuffer columns = new StringBuffer("DOC,CONAME,ROWINDEX");
      StringBuffer values = new StringBuffer("?,?,?");
      for (ColumnMetaData columnMetaData : metaData) {
        columns.append(",").append(columnMetaData.columnName);
        values.append(",?");
      }
      return "INSERT INTO " + getDBTable() + " (" + columns + ") VALUES (" + values + ")";
    }

    @Override
    public void execute(int docID) throws SQLException, ObjectNotFoundException {
      // The lock is held across all rows and released in the outer finally, even when
      // prepareStatement throws.
      dbms.lockConnection();
      try {
        PreparedStatement statement = dbms.prepareStatement(query);
        try {
          // Executes one INSERT per row on a single reused statement, rebinding parameters 1 to 3
          // each time; ROWINDEX counts from 0. An empty table inserts nothing.
          for (int row = 0; row < table.getRowCount(); row++) {
            statement.setInt(1, docID);
            statement.setString(2, getContentName());
            statement.setInt(3, row);
            // For fields A and B, A binds to parameter 4 and B to 5, matching the column list
            // built in createQuery.
            int index = 4;
            for (ColumnMetaData info : metaData) {
              Object value = table.getValue(row, info.columnName);
              try {
                info.typeDAO.setSQLArgument(statement, index++, value, dbms);
              } catch (java.io.IOException e) {
                // An IOException from a type DAO becomes an SQLException with the IOException as
                // its cause, so execute declares only SQL and not-found errors.
                throw new SQLException(e.getMessage(), e);
              }
            }
            // A failure stops the loop, but the rows already executed have been sent.
            statement.executeUpdate();
          }
        } finally {
          statement.close();
        }
      } finally {
        dbms.releaseConnection();
      }
    }
  }

  /**
   * Запрос на удаление строк таблицы документа.
   */
  static class DeleteQuery extends SimpleQuery {

    DeleteQuery(DBMS dbms, IDocTable table) throws ObjectNotFoundException {
      super(dbms, table);
    }

    @Override
    protected String createQuery() throws ObjectNotFoundException {
      // The shared FROM and WHERE clause receives the document ID as parameter 1 and the content
      // name as parameter 2, in that order.
      return "DELETE" + getSQLDefaultFromAndWhere();
    }

    @Override
    public void execute(int docID) throws SQLException, ObjectNotFoundException {
      dbms.lockConnection();
      try {
        PreparedStatement statement = dbms.prepareStatement(query);
        try {
          statement.setInt(1, docID);
          statement.setString(2, getContentName());
          // Removes every row for this document and content name in a single statement, whatever
          // their number.
          statement.executeUpdate();
        } finally {
          statement.close();
        }
      } finally {
        dbms.releaseConnection();
      }
    }
  }
}
