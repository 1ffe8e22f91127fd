package com.priretec.courier.doc;

import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Управляет списком расширенных атрибутов документов.
 * Позволяет читать и записывать значения расширенных атрибутов документов.
 */
@XmlRootElement(name = "extendedDocAttributes")
public class DocAttributesManager {

  private static String FILE_PATH = "ExtendedDocAttributesPath";
  private static String DEFAULT_FILE_PATH = "config/extendedDocAttributes.xml";
  /**
   * Table and column names are inserted as text by MessageFormat. Only DocID and values are bound
   * as parameters.
   */
  private static String SELECT_PATTERN = "SELECT {0} FROM {1} WHERE DocID=?";
  private static String CHECK_EXIST_PATTERN = "SELECT DocID FROM {0} WHERE DocID=?";
  private static String UPDATE_PATTERN = "UPDATE {0} {1} WHERE DocID=?";
  private static String INSERT_PATTERN = "INSERT INTO {0} ({1}) VALUES ({2})";
  private static String SELECT_DOCID_PATTERN = "SELECT DocID FROM {0} WHERE {1}=?";

  /**
   * Static although set through instance setters, so every instance shares one table and attribute
   * list.
   */
  private static String tableName; //meta-field for XML
  private static List attributes; //meta-field for XML
  private static Map attributesMap;
  private static File attributesFile;
  private static DocAttributesManager instance;

  /**
   * Stays null when the file is missing (silently) or loading fails (logged). The next call then
   * tries to load again, so callers must handle null.
   */
  public static DocAttributesManager getInstance() {
    if (instance == null) {
      try {
        load(ConfigProp.getDefaultConfig());
      } catch (FileNotFoundException ex) {
      } catch (Exception ex) {
        Msg.message(Msg.ALERT, ex.toString());
        Msg.logStackTrace(ex);
      }
    }
    return instance;
  }

  private static void load(ConfigProp prop) throws Exception {
    // Path comes from the ExtendedDocAttributesPath setting. The XML is read with JAXB; a missing
    // file gives FileNotFoundException.
    attributesFile = prop.getProperty(FILE_PATH, new File(DEFAULT_FILE_PATH));
    instance = XMLPersistence.load(DocAttributesManager.class,
        attributesFile.getPath());
  }

  //! getter for XML
  @XmlElement(name = "attribute", type = ExtendedDocAttribute.class)
  public List getAttributes() {
    return attributes;
  }

  //! setter for XML
  public void setAttributes(List _attributes) {
    attributes = _attributes;
  }

  //! getter for XML
  public String getTableName() {
    return tableName;
  }

  //! setter for XML
  public void setTableName(String _tableName) {
    tableName = _tableName;
  }

  /**
   * Читает значения заданных атрибутов документа.
   */
  public Map getParameters(int docID, List names) throws Exception {
    Map params = new HashMap();
    Object[] args = new Object[2];
    // Expects a non-empty list of known names. getColumns throws IllegalArgumentException for an
    // unknown one.
    args[0] = getColumns(names);
    args[1] = getTableName();
    // The database of the current session (the archive's while «В архив» writes there).
    DBMS db = DBMSObject.getDBMS();
    db.lockConnection();
    try {
      PreparedStatement stmt = db.prepareStatement(
          MessageFormat.format(SELECT_PATTERN, args)
      );
      try {
        stmt.setInt(1, docID);
        ResultSet rs = stmt.executeQuery();
        try {
          // No row gives an empty map. Null values are left out, so a missing key means either no
          // row or a null column.
          if (rs.next()) {
            Map attrs = getAttributesMap();
            for (Iterator it = names.iterator(); it.hasNext(); ) {
              String key = (String) it.next();
              ExtendedDocAttribute attrib = (ExtendedDocAttribute) attrs.get(key);
              if (attrib == null) continue;
              Object value = attrib.getValueFromResultSet(rs);
              if (value == null) continue;
              params.put(key, value);
            }
          }
        } finally {
          rs.close();
        }
      } finally {
        stmt.close();
      }
    } finally {
      db.releaseConnection();
    }
    return params;
  }

  /**
   * Записывает значения атрибутов документа (обновляет или вставляет строку).
   */
  public void setParameters(int docID, Map params) throws Exception {
    Msg.message(Msg.DEBUG, "setParameters(" + docID + ", " + params);
    DBMS db = DBMSObject.getDBMS();
    db.lockConnection();
    try {
      String query = MessageFormat.format(CHECK_EXIST_PATTERN, getTableName());
      Msg.message(Msg.DEBUG, "query= " + query);

      PreparedStatement stmt = db.prepareStatement(query);
      boolean exist = false;
      try {
        stmt.setInt(1, docID);
        ResultSet rs = stmt.executeQuery();
        try {
          exist = rs.next();
          Msg.message(Msg.DEBUG, "exist= " + exist);
        } finally {
          rs.close();
        }
      } finally {
        stmt.close();
      }
      // The names are copied once so that the query builders and the binding loop see the same
      // order, which keeps each placeholder matched to its column.
      List names = new ArrayList();
      for (Iterator it = params.keySet().iterator(); it.hasNext(); ) {
        names.add(it.next());
      }

      query = exist ? getUpdateQuery(names) : getInsertQuery(names);
      Msg.message(Msg.DEBUG, "query= " + query);

      stmt = db.prepareStatement(query);
      try {
        int index = 1;
        Map attrs = getAttributesMap();
        for (Iterator it = names.iterator(); it.hasNext(); ) {
          String key = (String) it.next();
          ExtendedDocAttribute attrib = (ExtendedDocAttribute) attrs.get(key);
          Msg.message(Msg.DEBUG, "attrib= " + attrib);
          // Unknown names were already rejected by getUpdateQuery or getInsertQuery.
          if (attrib == null) continue;
          attrib.setValue(stmt, index++, params.get(key));
        }
        // DocID is bound last. In UPDATE it is the WHERE parameter; in INSERT it is the trailing
        // column. For names [A, B], values take parameters 1 and 2 and DocID takes 3.
        stmt.setInt(index++, docID);
        int res = stmt.executeUpdate();
        // Zero affected rows is treated as a failure.
        if (res == 0) {
          throw new Exception("Не удалось выполнить обновление!");
        }
      } finally {
        stmt.close();
      }
    } finally {
      db.releaseConnection();
    }
  }

  /**
   * Возвращает ID документа с указанным значением параметра или -1.
   */
  public int getDocIDByParameter(String paramName, Object paramValue)
      throws Exception
  {
    DBMS db = DBMSObject.getDBMS();
    db.lockConnection();
    try {
      Map attrs = getAttributesMap();
      ExtendedDocAttribute attrib = (ExtendedDocAttribute) attrs.get(paramName);
      // Returns -1 without running the query. The finally block still releases the connection.
      if (attrib == null) return -1;
      // paramName is the attribute key; the SQL column is the attribute's configured column name.
      String query = MessageFormat.format(SELECT_DOCID_PATTERN, getTableName(),
          attrib.getColumnName());
      PreparedStatement stmt = db.prepareStatement(query);
      try {
        attrib.setValue(stmt, 1, paramValue);
        ResultSet rs = stmt.executeQuery();
        try {
          // Only the first matching DocID is returned.
          if (rs.next()) {
            return rs.getInt(1);
          }
        } finally {
          rs.close();
        }
      } finally {
        stmt.close();
      }
      return -1;
    } finally {
      db.releaseConnection();
    }
  }

  /**
   * Возвращает строку с именами столбцов в таблице с расширенными атрибутами
   * документа для перечня параметров, переданных в качестве аргумента.
   * @param names List
   * @return String
   */
  private String getColumns(List names) {
    StringBuffer columns = new StringBuffer();
    Map attrs = getAttributesMap();
    for (Iterator it = names.iterator(); it.hasNext(); ) {
      String key = (String) it.next();
      ExtendedDocAttribute attrib = (ExtendedDocAttribute) attrs.get(key);
      if (attrib == null) {
        throw new IllegalArgumentException("Неизвестное имя атрибута " + key +
            ". Проверьте содержимое файла " + attributesFile);
      }
      columns.append(attrib.getColumnName());
      if (it.hasNext()) columns.append(',');
    }
    // DocID is always the last column, matching the last placeholder.
    columns.append(",DocID");
    return columns.toString();
  }

  /**
   * Возвращает запрос обновления столбцов в таблице с расширенными атрибутами
   * документа для перечня параметров, переданных в качестве аргумента.
   * @param names List
   * @return String
   */
  private String getUpdateQuery(List names) {
    StringBuffer sets = new StringBuffer("SET ");

    Map attrs = getAttributesMap();
    for (Iterator it = names.iterator(); it.hasNext(); ) {
      String key = (String) it.next();
      ExtendedDocAttribute attrib = (ExtendedDocAttribute) attrs.get(key);
      if (attrib == null) {
        throw new IllegalArgumentException("Неизвестное имя атрибута " + key +
            ". Проверьте содержимое файла " + attributesFile);
      }
      // For names [A, B] this builds "SET colA=?,colB=?".
      sets.append(attrib.getColumnName()).append('=').append("?");
      if (it.hasNext()) sets.append(',');
    }
    return MessageFormat.format(UPDATE_PATTERN, getTableName(), sets.toString());
  }

  /**
   * Возвращает запрос вставки строки в таблицу с расширенными атрибутами
   * документа для перечня параметров, переданных в качестве аргумента.
   * @param names List
   * @return String
   */
  private String getInsertQuery(List names) {
    String colNames = getColumns(names);
    StringBuffer values = new StringBuffer();
    for (Iterator it = names.iterator(); it.hasNext(); ) {
      it.next();
      values.append("?");
      if (it.hasNext()) values.append(',');
    }
    // The extra placeholder is for the DocID column appended by getColumns.
    values.append(",?");
    Object args[] = {getTableName(), colNames, values.toString()};
    return MessageFormat.format(INSERT_PATTERN, args);
  }

  /**
   * Built once and keyed by attribute name, so a later duplicate name overwrites an earlier one.
   * setAttributes called afterwards does not rebuild it.
   */
  private Map getAttributesMap() {
    if (attributesMap == null) {
      attributesMap = new HashMap();
      for (Iterator it = attributes.iterator(); it.hasNext(); ) {
        ExtendedDocAttribute attrib = (ExtendedDocAttribute) it.next();
        attributesMap.put(attrib.getName(), attrib);
      }
    }
    return attributesMap;
  }
}
