/*
 * Holds five per-document flags as strings and writes them back as booleans for the document whose
 * ID is dbID. Objects come from the six-argument constructor or from setParams, and save runs the
 * update query through updateBase.
 */
package ru.priretec.backup.utils;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * use to hold data from documents
 */
public class DocumentsDataHolder extends DataHolder
{
  private final static String DBID = "DocDBID";
  private final static String CHECKED = "checked";
  private final static String PRINTED = "printed";
  private final static String EXPORTED = "exported";
  private final static String IMPORTED = "imported";
  private final static String LINKED = "linked";

  private String checked;
  private String printed;
  private String exported;
  private String imported;
  private String linked;

  public DocumentsDataHolder() {
  }

  /**
   * Flags are kept as given; they are interpreted as booleans only when written.
   */
  public DocumentsDataHolder(int dbID, String checked, String printed, String exported,
      String imported, String linked) {
    this.dbID = dbID;
    this.checked = checked;
    this.printed = printed;
    this.exported = exported;
    this.imported = imported;
    this.linked = linked;

  }

  /**
   * Returns the stored string, not a boolean, despite the name.
   */
  public String isChecked() {
    return checked;
  }

  public String isPrinted() {
    return printed;
  }

  public String isExported() {
    return exported;
  }

  public String isImported() {
    return imported;
  }

  public String isLinked() {
    return linked;
  }

  public int getDbID() {
    return dbID;
  }

  public Map getParams() {
    Map params = new HashMap();
    params.put(DBID, getDbID());
    params.put(CHECKED, isChecked());
    params.put(PRINTED, isPrinted());
    params.put(EXPORTED, isExported());
    params.put(IMPORTED, isImported());
    params.put(LINKED, isLinked());
    return params;
  }

  public void setParams(Map params) {
    // DocDBID must map to an Integer; if it is absent, unboxing throws a NullPointerException.
    dbID = (Integer) params.get(DBID);
    checked = (String) params.get(CHECKED);
    printed = (String) params.get(PRINTED);
    exported = (String) params.get(EXPORTED);
    imported = (String) params.get(IMPORTED);
    linked = (String) params.get(LINKED);
  }

  protected void prepareStatementForDelete(PreparedStatement stmt) throws Exception {
  }

  protected void prepareStatement(PreparedStatement stmt) throws Exception {
    int i = 1;
    // new Boolean(String) is true only for "true" in any case, so "TRUE" gives true while "1",
    // "yes" or null give false.
    stmt.setBoolean(i++, new Boolean(checked));
    stmt.setBoolean(i++, new Boolean(printed));
    stmt.setBoolean(i++, new Boolean(exported));
    stmt.setBoolean(i++, new Boolean(imported));
    stmt.setBoolean(i++, new Boolean(linked));
    // The document ID is the sixth and last parameter, after the five flags, so the update query
    // must place its key condition last.
    stmt.setInt(i, dbID);
  }

  public void save(DBMS db) throws Exception {
    updateBase(db, QueryHolder.getQuery("DocumentsDataHolder.update"), false);
  }

  public void delete(DBMS db) throws Exception {
  }
  
  protected DataHolder getHolder(ResultSet rs) throws Exception {
    return new DocumentsDataHolder();
  }
}
