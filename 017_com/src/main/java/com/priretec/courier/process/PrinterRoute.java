/*
 * Stores and looks up the printer a user gets for a document type. Each PrinterRoute holds one
 * user, doc type and printer name. The static methods run named statements on the system DBMS.
 * Each one locks the connection first and releases it in a finally block, so the lock is freed
 * even when a query throws. Reads build routes from result rows, and writes pass the DB IDs of
 * users and doc types as parameters.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.User;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Маршрут печати: принтер, назначенный пользователю
 * для документов выбранного типа.
 */
public class PrinterRoute {

    /**
     * Keys passed to db.getStatement to fetch prepared statements; the SQL text itself is not held
     * here.
     */
    private static final String DELETE_BY_USER_AND_DOCTYPE = "PrinterRoute.deleteByUserAndDocType";
    private static final String ADD = "PrinterRoute.add";
    private static final String GET_LIST_BY_USER = "PrinterRoute.getListByUser";
    private static final String GET_BY_USER_AND_DOCTYPE = "PrinterRoute.getByUserAndDocType";

    private User user;
    private String printerName;
    private DocType docType;

    public PrinterRoute() {
    }

    public PrinterRoute(User _user, DocType _docType, String _printerName) {
        user = _user;
        docType = _docType;
        printerName = _printerName;
    }

    /**
     * Возвращает все PrinterRoute пользователя.
     */
    public static List getPrinterRouteList(User user) throws Exception {
        DBMS db = DBMS.getSystemDBMS();
        db.lockConnection();
        List list = new ArrayList();
        try {
            PreparedStatement stmt = db.getStatement(GET_LIST_BY_USER);
            try {
              // Only the user's DB ID is bound, and every returned row becomes a route for this
              // same user object.
              stmt.setInt(1, user.getDBID()); 
              ResultSet rs = stmt.executeQuery();
              try {
                while (rs.next()) { 
                  String printerName = null;
                  DocType docType = null;
                  // Each row is read from column 2 (printer name) and column 3 (doc type ID). An
                  // SQLException while reading is swallowed, so only that row is skipped and the
                  // rest of the list still loads.
                  try {
                    printerName = rs.getString(2);
                    docType = DocType.getDocTypeByID(rs.getInt(3));
                  }
                  catch (SQLException ex) {
                  }
                  // Rows with a null printer name or a null doc type are dropped. The list can
                  // therefore be shorter than the result set, and it is empty, not null, when
                  // nothing matches.
                  if (printerName != null && docType != null) {
                    list.add(new PrinterRoute(user, docType, printerName));
                  }
                } 
              }
              finally {
                // Result set, statement and connection are released in the reverse order they were
                // acquired.
                rs.close();
              }
            }
            finally {
              db.recycle(stmt);
            }
          }
          finally {
            db.releaseConnection();
          }

        return list;
    }

    /**
     * Возвращает имя принтера для указаного пользователя и типа документа.
     * <p>
     * @throws EDBObjectNotFound если название принтера для заданного типа документа для указанного пользователя отсутствует
     */
    public static String getPrinterNameByUserAndDocType(User user, DocType docType) throws Exception {
        DBMS db = DBMS.getSystemDBMS();
        db.lockConnection();
        try {
            PreparedStatement stmt = db.getStatement(GET_BY_USER_AND_DOCTYPE);
            try {
                stmt.setInt(1, user.getDBID());
                stmt.setInt(2, docType.getDBID());
                ResultSet rs = stmt.executeQuery();
                try {
                    // Only the first matching row is used, and its column 2 is returned as is, so
                    // a null printer name comes back as null instead of raising the exception
                    // below.
                    if (rs.next()) {
                        return rs.getString(2);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                db.recycle(stmt);
            }
        } finally {
            db.releaseConnection();
        }
        // Reached only when the query returned no rows, after the finally blocks have released
        // everything. PrintDoc catches this exception and then takes the printer from the print
        // form.
        throw new EDBObjectNotFound("Принтер для данного пользователя " + user + " и для типа документа" + docType + " не определен!");
    }

	/**
     * Добавляет список PrinterRoute в одной транзакции.
     * <p>
     * @param routeList список PrinterRoute
     */
    public static void add(List routeList) throws SQLException {
      DBMS db = DBMS.getSystemDBMS();
      db.lockConnection();
      try {
      // All inserts share one transaction, opened after the connection lock is taken.
      db.openTransaction();
      try {
        PreparedStatement stmt = db.getStatement(ADD);
        try {
          Iterator it = routeList.iterator();
          while (it.hasNext()) {
            PrinterRoute userRoute = (PrinterRoute)it.next();
            // Parameters are 1 the user DB ID, 2 the printer name and 3 the doc type DB ID. A
            // route with a null user or doc type fails here with NullPointerException.
            stmt.setInt(1, userRoute.getUser().getDBID());
            stmt.setString(2, userRoute.getPrinterName());
            stmt.setInt(3, userRoute.getDocType().getDBID());
            stmt.executeUpdate();              
          }
          // Commit runs only after every route is inserted; if any executeUpdate throws, control
          // skips it and goes to closeTransaction. An empty list commits a transaction with no
          // inserts.
          db.commitTransaction();
        }
        finally {
          db.recycle(stmt);
        }
      }
      finally {
        db.closeTransaction();
      }
      }
      finally {
        db.releaseConnection();
      }

    }

    /**
     * Удаляет PrinterRoute для данного пользователя
     * и для данного типа документа.
     */
    public static void delete(User _user, DocType _docType) throws SQLException {
      DBMS db = DBMS.getSystemDBMS();
      db.lockConnection();
      try {
        PreparedStatement stmt = db.getStatement(DELETE_BY_USER_AND_DOCTYPE);
        try {
          // Only the user and doc type IDs are bound; the printer name plays no part in choosing
          // what is deleted.
          stmt.setInt(1, _user.getDBID());
          stmt.setInt(2, _docType.getDBID());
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

    public User getUser() {
        return user;
    }

    public void setUser(User _user) {
        user = _user;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String _printerName) {
        printerName = _printerName;
    }

    public DocType getDocType() {
        return docType;
    }

    public void setDocType(DocType _docType) {
        docType = _docType;
    }

    /**
     * Tab-separated user, doc type and printer name, each through its own toString, with "null"
     * for unset fields.
     */
    public String toString() {
        return user + "\t" + docType + "\t" + printerName;
    }

}
