package com.priretec.courier.doc.contents;

import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.FieldSet;
import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.model.Repository;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.TableColumnType;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Определение простого запроса БД к строкам таблиц документов.
 */
abstract class SimpleQuery {
  /** Наименование таблицы БД. */
  private String dbTable;
  /** Наименование области данных (Content). */
  private String contentName;
  /** Идентификатор области данных (Content). */
  private int contentId;
  /** Метаданные таблицы БД. */
  List<ColumnMetaData> metaData;
  /** Подключение к БД. */
  final DBMS dbms;
  /** Таблица БД. */
  final IDocTable table;
  /** Строка запроса определенного типа. */
  protected String query;

  /**
   * @param dbms - подключение к БД.
   * @param table - таблица БД.
   */
  protected SimpleQuery(DBMS dbms, IDocTable table) throws ObjectNotFoundException {
    this.dbms = dbms;
    this.table = table;
    // An ObjectNotFoundException propagates. An SQLException is logged and rethrown as an
    // IllegalStateException.
    this.contentId = table.getDocTableInfo().getContent().getID();
    try {
      this.metaData = getMetaData();
      this.query = createQuery();
    } catch (SQLException e) {
      Msg.error(e.getMessage(), e);
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * @return Наименование таблицы БД
   * @throws ObjectNotFoundException
   */
  protected String getDBTable() throws ObjectNotFoundException {
    // Cached. When the content names no DB table, the field set name is used.
    if(dbTable == null) {
      dbTable = getContent().getDBTable();
      if(dbTable == null || dbTable.length() == 0) {
        FieldSet fieldSet = getFieldSet();
        dbTable = fieldSet.getName();
      }
    }
      return dbTable;
  }

  protected String getContentName() throws ObjectNotFoundException {
    if(contentName == null) {
      contentName = getContent().getName();
    }
    return contentName;
  }

  /**
   * Выполнение выборки данных из таблицы БД.
   * @param id - идентификатор документа, для которого выполнять запрос.
   * @throws SQLException
   * @throws ObjectNotFoundException
   */
  public abstract void execute(int id) throws SQLException, ObjectNotFoundException;

  /**
   * @return Строка запроса в БД для выборки данных из таблицы.
   */
  protected abstract String createQuery() throws ObjectNotFoundException;

  /**
   * Unaliased columns. ReadQuery overrides this with alias T.
   */
  protected String getSQLDefaultFromAndWhere() throws ObjectNotFoundException {
    return  " FROM "+getDBTable()+" WHERE DOC=? AND CONAME=? ";
  }

  /**
   * @return Content таблицы БД.
   */
  private Content getContent() throws ObjectNotFoundException {
      return Repository.getInstance().findContentByID(contentId);
    }

  private FieldSet getFieldSet() throws ObjectNotFoundException {
    return getFieldSet(getContent().getFieldSetID());
  }

  private FieldSet getFieldSet(int fieldSetID) throws ObjectNotFoundException {
    Repository repository = Repository.getInstance();
    return repository.findFieldSetByID(fieldSetID);
  }

  /**
   * @param fieldSet - описание таблицы БД.
   * @return Массив наименований сохраняемых колонок.
   */
  private String[] getColumnNames(FieldSet fieldSet) {
    // Only persistent fields are included, in field set order; that order fixes the column indexes
    // used in getMetaData.
    List<DocFieldInfo> fields = fieldSet.getFields();
    List<String> persistentColumns = new ArrayList<String>(fields.size());
    for (DocFieldInfo fieldInfo : fields) {
      if(fieldInfo.isPersistent()) {
        persistentColumns.add(fieldInfo.getName());
      }
    }
    String[] result = new String[persistentColumns.size()];
    result = persistentColumns.toArray(result);
    return result;
  }

  /**
   * @return Метаданные таблицы БД.
   */
  private List<ColumnMetaData> getMetaData() throws SQLException, ObjectNotFoundException {
    FieldSet fieldSet = getFieldSet();
    String[] columns = getColumnNames(fieldSet);
    StringBuffer queryBuf = new StringBuffer("SELECT ");
    for(int i=0;i<columns.length;i++) {
      if(i!=0)
        queryBuf.append(" , ");
      queryBuf.append(columns[i]);
    }
    // WHERE 0=1 returns no rows but still gives result set metadata for the listed columns.
    queryBuf.append(" FROM ").append(getDBTable()).append(" WHERE 0=1");
    dbms.lockConnection();
    try {
      PreparedStatement stmt = dbms.prepareStatement(queryBuf.toString());
      try {
        ResultSet rs = stmt.executeQuery();
        try {
          ResultSetMetaData rsMetaData = rs.getMetaData();
          List<ColumnMetaData> result = new ArrayList<ColumnMetaData>();
          for(int i=0;i<columns.length;i++) {
            TableColumnType type = table.getColumnType(columns[i]);
            // JDBC column indexes start at 1, so the third persistent column gets index 3,
            // matching its position in the SELECT.
            ColumnMetaData info = new ColumnMetaData(i+1, type, rsMetaData);
            result.add(info);
          }
          return result;
        } finally {
          rs.close();
        }
      } finally {
        stmt.close();
      }
    }
    finally {
      dbms.releaseConnection();
    }
  }
}
