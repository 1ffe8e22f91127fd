/*
 * Rebuilds the stored serialized fields of every document whose stored fields are still empty: a
 * zero-length FIELDS LOB on Oracle, a null column on other databases. execute sizes the progress
 * indicator with the row count, then fullScan loops. Each pass recounts the matching documents,
 * loads up to commitCount of them on one locked connection and updates them in a single
 * transaction. The loop ends when the count query returns 0 or the progress indicator reports
 * cancellation. The batch size is 400 unless the rule script file gives another number.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.DBMS;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("serial")
public class SerializedFields extends DocProcess implements IRuleProcess
{
   /**
    * Batch size used when init finds no script file.
    */
   private static final int MAX_COUNT = 400;

   /**
    * Taken from the session core manager when the object is built; every query, lock and
    * transaction here goes through it.
    */
   private DBMS db = Session.getCoreManager().getDBMS();

   private IProgressIndicator pi;
   /**
    * Maximum number of documents loaded and committed per pass.
    */
   private int commitCount = MAX_COUNT;

   /**
    * Reads the batch size from the first line of the script file. An empty file or non-numeric
    * text makes parseInt throw NumberFormatException; the reader is closed either way.
    */
   public void init(RouteScript script) throws Exception
   {
      if (!script.isFileExists())
         return;

      BufferedReader reader = new BufferedReader(new FileReader(script.getFile()));
      try
      {
         commitCount = Integer.parseInt(reader.readLine());
      }
      finally
      {
         reader.close();
      }
   }

   /**
    * The passed document is not used; the whole table is scanned and the result is always true.
    */
   public boolean execute(Doc doc) throws Exception
   {
      initProgress();
      fullScan();
      return true;
   }

   /**
    * Runs the count query under the connection lock and returns 0 when the query yields no row.
    */
   private int getCountDocuments() throws Exception
   {
      db.lockConnection();
      try
      {
         PreparedStatement stmt = getStmtCount();
         try
         {
            ResultSet rs = stmt.executeQuery();
            try
            {
               return rs.next() ? rs.getInt(1) : 0;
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
   }

   /**
    * count carries across passes so progress stays cumulative. Updated documents drop out of the
    * query, so each recount shrinks. With 1000 documents and a batch of 400, the passes handle
    * 400, 400 and 200, then the count is 0 and the loop ends.
    */
   private void fullScan() throws Exception
   {
      int count = 0;
      while (!isCansellProgress() && getCountDocuments() > 0)
      {
         // The lock is held over both the load and the save, so reading and updating use the same
         // connection.
         db.lockConnection();
         try
         {
            List<Doc> list = loadDocuments();
            count = saveDocument(list, count);
         }
         finally
         {
            db.releaseConnection();
         }
      }
   }

   /**
    * Stops at commitCount rows, at the end of the result set or on cancellation, whichever comes
    * first.
    */
   private List<Doc> loadDocuments() throws Exception
   {
      List<Doc> list = new ArrayList<Doc>(commitCount);
      PreparedStatement stmt = getStmtRead();
      try
      {
         ResultSet rs = stmt.executeQuery();
         try
         {
            DocumentFactory docFactory = DocumentFactory.getInstance();
            for (int size = 0; size < commitCount; size++)
            {
               if (!rs.next())
                  break;
               if (isCansellProgress())
                  break;
               Doc doc = docFactory.createDocument(false, rs, db);
               list.add(doc);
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
      return list;
   }

   /**
    * The commit runs even when cancellation breaks the loop, so documents already updated are
    * kept. closeTransaction runs in every case. Returns the running count increased by the number
    * of documents updated.
    */
   private int saveDocument(List<Doc> list, int count) throws Exception
   {
      db.openTransaction();
      try
      {
         Iterator<Doc> it = list.iterator();
         while (it.hasNext())
         {
            Doc doc = it.next();
            if (isCansellProgress())
               break;
            doc.getContent();
            doc.updateSerializedFields();
            count++;
            changeProgress(count);
         }
         db.commitTransaction();
      }
      finally
      {
         db.closeTransaction();
      }
      return count;
   }

   /**
    * Appends one extra "and" condition to the named query, so every named query used here must
    * accept a trailing condition.
    */
   private String getQuery(String queryName)
   {
      String query = db.getQuery(queryName);
      String add = "";

      boolean oracle = db.getSQLType().equalsIgnoreCase("Oracle");
      if (oracle)
         add = " and EXISTS (SELECT 1 FROM FIELDS WHERE FIELDS.DOC=Doc.ID AND dbms_lob.getlength(FIELDS.FIELDS) = 0)";
      else
         add = " and fields is null";

      return query + add;
   }

   private PreparedStatement getStmtCount() throws SQLException
   {
      String query = getQuery("DefaultSelectCriteria.getDocCount");
      return db.prepareStatement(query);
   }

   private PreparedStatement getStmtRead() throws SQLException
   {
      String query = getQuery("DefaultSelectCriteria.getDocList");
      return db.prepareStatement(query);
   }

   /**
    * The indicator exists only when the rule supplies one; without it no progress is shown and
    * cancellation is never reported.
    */
   private void initProgress() throws Exception
   {
      if (getRule() != null)
      {
         pi = getRule().getProgressIndicator();
         if (pi != null)
            pi.setSize(getCountDocuments());
      }
   }

   private boolean isCansellProgress()
   {
      return pi != null ? pi.isCancelled() : false;
   }

   private void changeProgress(int count)
   {
      if (pi != null)
         pi.setProgress(count);
   }
}
