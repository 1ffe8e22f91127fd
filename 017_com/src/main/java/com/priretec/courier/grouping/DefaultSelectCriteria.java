package com.priretec.courier.grouping;

import com.priretec.courier.doc.DocumentFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Дефолтная реализация критерия - выборка всех удовлетворяющих
 * документов из БД.
 */
public class DefaultSelectCriteria extends DocSelectCriteria
{
  /**
   * Возвращает итератор по набору документов,
   * реализация паттерна Итератор.
   * @throws Exception при проблемах с БД.
   * @return итератор по набору документов.
   */
  public DocIterator getDocIDIterator(boolean useCache) throws Exception
  {
    // All matching IDs are loaded at once, and each document is built later, one by one, in
    // next().
    List idList = getDocIdList();
    return new DocIdListIterator(db, idList, isReadOnly(), useCache);
  }

  public List getDocIdList() throws SQLException
  {
    List idList = new ArrayList();
    // The connection stays locked for the whole query. It is released in the outermost finally, so
    // a failure while preparing, binding or reading still releases it.
    db.lockConnection();
    try
    {
      PreparedStatement stmt = db.prepareStatement(getSelectQuery(getIdQuery()));
      try
      {
        setWhereValues(stmt, 1);
        ResultSet rs = stmt.executeQuery();
        try
        {
          while(rs.next())
          {
            // The ID is autoboxed to an Integer, and DocIdListIterator casts each element back to
            // Integer.
            idList.add(rs.getInt(1));
          }
        }
        finally
        {
          rs.close();
        }
      }
      finally
      {
        stmt.close();
      }
    }
    finally
    {
      db.releaseConnection();
    }
    return idList;
  }

  /**
   * Возвращает итератор по набору документов,
   * реализация паттерна Итератор.
   * @throws Exception при проблемах с БД.
   * @return итератор по набору документов.
   */
  public DocIterator getDocIterator() throws Exception
  {
    DocIterator iterator;
    db.lockConnection();
    try
    {
      PreparedStatement stmt = db.prepareStatement(getSelectQuery(getQuery()));
      // doClose is cleared just before the statement goes to StatementDocIterator, which then owns
      // it. Here the statement is closed only when binding the parameters throws.
      boolean doClose = true;
      try
      {
        setWhereValues(stmt, 1);
        doClose = false;
        iterator = new StatementDocIterator(db, stmt, isReadOnly());
      }
      finally
      {
        if (doClose)
        {
          stmt.close();
        }
      }
    }
    finally
    {
      db.releaseConnection();
    }

    return iterator;
  }

  /**
   * Возвращает список документов, удовлетворяющих критерию.
   * @return список экземпляров <code>Doc</code>.
   * @throws Exception
   */
  public List getDocList() throws Exception
  {
    List result;
    db.lockConnection();
    try
    {
      PreparedStatement stmt = db.prepareStatement(getSelectQuery(getQuery()));
      try
      {
        setWhereValues(stmt, 1);
        ResultSet rs = stmt.executeQuery();
        try
        {
          DocumentFactory docFactory = DocumentFactory.getInstance();
          result = new ArrayList();
          while (rs.next())
          {
            // Each document is built from the current row while the result set is still open.
            result.add(docFactory.createDocument(isReadOnly(), rs, db));
          }
        }
        finally
        {
          rs.close();
        }
      }
      finally
      {
        stmt.close();
      }
    }
    finally
    {
      db.releaseConnection();
    }
    return result;
  }

  /**
   * Возвращает количество документов, удовлетворяющих критерию.
   * @return количество экземпляров <code>Doc</code>.
   * @throws Exception
   */
  public int getDocCount() throws Exception
  {
    int result = 0;
    db.lockConnection();
    try
    {
      PreparedStatement stmt = db.prepareStatement(getSelectQuery(getQueryCount()));
      try
      {
        setWhereValues(stmt, 1);
        ResultSet rs = stmt.executeQuery();
        try
        {
          // A query that returns no row leaves the count at 0.
          if (rs.next())
          {
            result = rs.getInt(1);
          }
        }
        finally
        {
          rs.close();
        }
      }
      finally
      {
        stmt.close();
      }
    }
    finally
    {
      db.releaseConnection();
    }
    return result;
  }

  /**
   * Возвращает стандартный запрос, выбирающий документы.
   * @return запрос
   */
  protected String getQuery()
  {
    return db.getQuery("DefaultSelectCriteria.getDocList");
  }

  /**
   * The ID query must return the document ID in column 1.
   */
  protected String getIdQuery()
  {
    return db.getQuery("DefaultSelectCriteria.getDocIDList");
  }

  /**
   * Возвращает стандартный запрос, подсчитывающий документы.
   * @return запрос
   */
  protected String getQueryCount()
  {
    return db.getQuery("DefaultSelectCriteria.getDocCount");
  }

  /**
   * Возвращает признак того, что документы выбираются только для просмотра.
   * @return <code>true</code> если документы только для
   * просмотра, <code>false</code> если для редактирования.
   */
  protected boolean isReadOnly() throws Exception
  {
    // Documents are returned for editing by default. Subclasses override this to return read-only
    // documents.
    return false;
  }
}
