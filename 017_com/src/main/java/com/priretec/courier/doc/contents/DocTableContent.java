/*
 * Keeps a document's tables by name, seeded with one empty DocTable per table described by the
 * DocType, and reads their rows from the database lazily. load only records the DBObject and marks
 * the content unread; the first size, have, get, elementNames or iterator call then fills every
 * held table through DBContent. save deletes and rewrites all tables, but only if they were
 * created in memory or already read, so a loaded but untouched content is not rewritten.
 */
package com.priretec.courier.doc.contents;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.table.DocTable;
import com.priretec.courier.doc.table.DocTableInfo;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.util.DBMS;
import com.priretec.util.DBObject;
import com.priretec.util.Msg;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Контент документа табличных данных
 */
public class DocTableContent implements IStoredContent<IDocTable> {

  public static final String PROPERTY_TABLES = "tables";

  private Map<String, IDocTable> tableList;

  // true, если данные таблиц созданы в памяти или уже прочитаны из БД;
  // false после load() - таблицы будут прочитаны при первом обращении
  private boolean created;
  // объект БД, из которого читаются и в который сохраняются таблицы
  private DBObject dbms;

  private final DocType type;

  public DocTableContent(DocType type) {
    this.type = type;
    if (type != null) {
      tableList = new HashMap<String, IDocTable>(type.getTablesCount());
      Iterator<DocTableInfo> it = type.getTablesInfo();
      while (it.hasNext()) {
        DocTableInfo ti = it.next();
        put(ti.getName(), new DocTable(ti));
      }
    }
    // A new content counts as created, so save writes it even if it was never read.
    created = true;
    dbms = null;
  }

  @Override
  public String getName() {
    return "table";
  }

  @Override
  public int size() {
    checkRead();
    return tableList.size();
  }

  @Override
  public boolean have(String name) {
    checkRead();
    return tableList.containsKey(name);
  }

  @Override
  public IDocTable get(String name) {
    checkRead();
    return tableList.get(name);
  }

  /**
   * put skips checkRead, so it can fill the map during construction and before a deferred read.
   */
  @Override
  public IDocTable put(String name, IDocTable element) {
    tableList.put(name, element);
    return element;
  }

  @Override
  public Iterator<String> elementNames() {
    checkRead();
    return tableList.keySet().iterator();
  }

  @Override
  public Iterator<IDocTable> iterator() {
    checkRead();
    return tableList.values().iterator();
  }

  @Override
  public Object clone()
  {
    checkRead();
    DocTableContent tc = new DocTableContent(null);
    tc.tableList = new HashMap<String, IDocTable>(this.tableList);
    return tc;
  }

  /**
   * Replaces all tables; an element that fails, such as a null from the iterator, is logged and
   * skipped and the rest are still added.
   */
  public void setElements(final Iterator<IDocTable> i) {
    tableList.clear();
    while (i.hasNext()) {
      try {
        IDocTable t = i.next();
        put(t.getName(), t);
      }
      catch (Exception ex) {
        Msg.logStackTrace(ex);
        Msg.message(Msg.ALERT, "setElements(): " + ex);
      }
    }
  }

  @Override
  @Deprecated
  public void setElements(final Enumeration<IDocTable> e) {
    tableList.clear();
    while (e.hasMoreElements()) {
      try {
        IDocTable t = e.nextElement();
        put(t.getName(), t);
      }
      catch (Exception ex) {
        Msg.logStackTrace(ex);
        Msg.message(Msg.ALERT, "setElements(): " + ex);
      }
    }
  }

  public IDocTable getTable(final String name) {
    return get(name);
  }

  public void assign(DocTableContent tc) {
    // Uses this content's own DocType, so it must have been built with a non-null type.
    assignByInfo(type.getTablesInfo(), tc);
  }

  /**
   * Reads first so that a deferred read cannot later load stored rows over the copied values. Each
   * listed table gets the matching table of content assigned, created first if missing.
   */
  public void assignByInfo(Iterator<DocTableInfo> tables, DocTableContent content) {
    checkRead();
    while (tables.hasNext()) {
      DocTableInfo ti = tables.next();
      getTable(ti).assign(content.getTable(ti.getName()));
    }
  }

  /**
   * Looks a table up by name and adds an empty one from its info when absent, so assignment never
   * hits a missing target.
   */
  private IDocTable getTable(DocTableInfo ti) {
    IDocTable table = getTable(ti.getName());
    if (table == null) {
      table = new DocTable(ti);
      put(ti.getName(), table);
    }
    return table;
  }

  @Override
  public void load(final DBObject _dbms) throws SQLException {
    dbms = _dbms;
    // Without a live DBMS there is nothing to read, so the content stays created and keeps its
    // current tables.
    if (dbms != null && dbms.getDBMS() != null) {
      created = false;
    }
  }

  @Override
  public void save(final DBObject _dbms) throws SQLException {
    dbms = _dbms;
    // Tables never read since load are left as they are in the database. Old rows are deleted
    // before writing so the stored rows match the held tables; dbms must be non-null here.
    if (created) {
      deleteDocTables();
      DBMS db = dbms.getDBMS();
      int dbID = dbms.getDBID();
      DBContent dbContent = DBContent.getContent(db);
      Iterator<IDocTable> e = iterator();
      while (e.hasNext()) {
        dbContent.writeTable(e.next(), dbID);
      }
    }
  }

  private void checkRead() {
    // Reads when tables were loaded but not yet read, and also whenever the map is empty. A
    // failure is logged rather than thrown and leaves created false, so the next access tries
    // again.
    if (tableList.isEmpty() || !created) {
      try {
        read();
      }
      catch (Exception ex) {
        Msg.logStackTrace(ex);
        Msg.message(Msg.ALERT,
            "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u0442\u0430\u0431\u043b\u0438\u0446 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430: " + ex);
      }
    }
  }

  private void read() throws SQLException {
    // created becomes true only after a database is present and every held table was read; a table
    // not in the map is never read.
    if (dbms != null) {
      DBMS db = dbms.getDBMS();
      if (db != null) {
        int dbID = dbms.getDBID();
        DBContent dbContent = DBContent.getContent(db);
        for (IDocTable table : tableList.values()) {
          dbContent.readTable(table, dbID);
        }
        created = true;
      }
    }
  }

  public void deleteDocTables() throws SQLException {
    // Deletes every held table's rows for the document; with no dbms recorded nothing is done.
    // Going through iterator() may trigger a read first.
    if (dbms != null) {
      DBContent dbContent = DBContent.getContent(dbms.getDBMS());
      Iterator<IDocTable> e = iterator();
      while (e.hasNext()) {
        IDocTable table = e.next();
        dbContent.deleteTable(table, this.dbms.getDBID());
      }
    }
  }

}
