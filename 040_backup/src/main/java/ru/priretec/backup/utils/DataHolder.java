package ru.priretec.backup.utils;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * abstract class for all main data holders
 */
public abstract class DataHolder
{
  /**
   * equals compares holders by this id alone.
   */
  protected int dbID;  

  protected DataHolder() {
  }

  protected DataHolder(ResultSet rs) throws Exception {
    // Column 1 of the current row holds the database id.
    dbID = rs.getInt(1);    
  }

  public abstract Map<String, Object> getParams();

  public abstract void setParams(Map<String, Object> map);

  /**
   * @return database identifiator
   */
  public int getDbID() {
    return dbID;
  }

  /**
   * Возвращает список данных по списку ID's, зависимого от них этого-же типа.
   * Напр.: DocDBID -> версии для этого документа
   * @param db базовая БД
   * @param worker получаемый объект
   * @param query запрос, позволяющий получить лист данных
   * @param dependList список ID, от которых зависит требуемый лист
   */
  protected static <T extends DataHolder> List<T> getDataList(DBMS db, Class<T> worker, String query,
      List<Integer> dependList) throws Exception {
    // The query runs once per id, with the id bound as parameter 1, and only the first row of each
    // result is used. Holders are built through a public constructor taking a ResultSet. Equal
    // holders are dropped, and order follows dependList. An empty list gives an empty result.
    List<T> retList = new ArrayList<T>();

    // The connection stays locked for the whole loop. The finally blocks close the result set and
    // the statement and release the lock even when a step fails.
    db.lockConnection();
    try {
      PreparedStatement stmt = db.prepareStatement(query);
      try {
        for (Integer dependID : dependList) {
          stmt.setInt(1, dependID);

          ResultSet rs = stmt.executeQuery();
          try {
            if (rs.next()) {
              T holder = worker.getConstructor(new Class[]{ResultSet.class}).newInstance(rs);
              // contains relies on equals, so each new holder is compared with all kept ones.
              if (!retList.contains(holder)) {
                retList.add(holder);
              }
            }
          }
          finally {
            rs.close();
          }
        }
      }
      finally {
        stmt.close();
      }
    }
    finally {
      db.releaseConnection();
    }
    return retList;
  }

  protected abstract void prepareStatementForDelete(PreparedStatement stmt) throws Exception;

  protected abstract void prepareStatement(PreparedStatement stmt) throws Exception;

  /**
   * save data to the database
   * @param db - base to save into
   */
  public abstract void save(DBMS db) throws Exception;

  public abstract void delete(DBMS db) throws Exception;

  protected void updateBase(DBMS db, String query, boolean delete) throws Exception {
    // A holder's single insert, update or delete runs under the connection lock. The subclass
    // binds parameters through one of its two prepare methods.
    db.lockConnection();
    try {
      PreparedStatement stmt = db.prepareStatement(query);
      try {
        if (delete) prepareStatementForDelete(stmt);
        else prepareStatement(stmt);
        stmt.executeUpdate();
      }
      finally {
        stmt.close();
      }
    }
    finally {
      db.releaseConnection();
    }
  }

  /**
   * Any two DataHolders with the same dbID are equal, even when they are of different subclasses.
   */
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    try {
      DataHolder holder = (DataHolder) obj;
      return holder.dbID == dbID;
    } catch (ClassCastException e) {
      return false;
    }
  }
}
