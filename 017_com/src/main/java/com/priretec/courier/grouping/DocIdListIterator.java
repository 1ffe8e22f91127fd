/*
 * Walks a list of document IDs and builds a Doc for each one on demand. When caching is on and the
 * document factory already returns a document for the ID, that object is reused after its
 * read-only flag, info and content are reset. Otherwise the row is read by ID while the connection
 * is locked and built through the factory. size() gives the full list length, not how many remain.
 * close() drops the list and iterator, so hasNext() then returns false.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;

public class DocIdListIterator implements DocIterator
{
  private List list;
  private Iterator iterator;
  private DBMS db;
  private boolean ro;
  private boolean useCache;
  private DocumentFactory docFactory;

  public DocIdListIterator(DBMS _db, List _idList, boolean _ro, boolean _useCache)
      throws Exception
  {
    ro = _ro;
    db = _db;
    list = _idList;
    // The list must hold Integer values, because next() casts each element.
    iterator = list.iterator();
    useCache = _useCache;
    docFactory = DocumentFactory.getInstance();
  }

  /**
   * Returns number of documents in iterator.
   * @return number of documents.
   */
  public int size()
  {
    return list.size();
  }

  /**
   * Возвращает следующий <code>Doc</code>.
   * @return <code>Doc</code>.
   * @throws Exception
   */
  public Doc next() throws Exception
  {
    Doc doc = null;
    if (hasNext())
    {
      int id = ((Integer) iterator.next()).intValue();
      doc = docFactory.getDocument(id);
      // A null from the cache, or caching turned off, falls through to the database read.
      if (useCache && doc != null)
      {
        doc.setReadOnly(ro);
        doc.refreshDocInfo();
        doc.setContent(new DocContent(doc.getType()));
      }
      else
      {
        db.lockConnection();
        try
        {
          PreparedStatement stmt = db.getStatement("SingleDocExtractor.getDocByID");
          try
          {
            stmt.setInt(1, id);
            ResultSet rs = stmt.executeQuery();
            try
            {
              if (rs.next())
              {
                doc = docFactory.createDocument(id, ro, rs, db, useCache);
              }
              else
              {
                // A missing row throws here instead of returning null.
                throw new EDBObjectNotFound("Не найден документ с ID=" + id);
              }
            }
            finally
            {
              rs.close();
            }
          }
          finally
          {
            db.recycle(stmt);
          }
        }
        finally
        {
          db.releaseConnection();
        }
      }
    }
    return doc;
  }

  public boolean hasNext()
  {
    return (iterator != null) && iterator.hasNext();
  }

  public void close()
  {
    list = null;
    iterator = null;
  }
}
