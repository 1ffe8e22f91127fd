/*
 * Date field type with text in "dd.MM.yyyy" form, bound to SQL as DATE. To bind a value,
 * setWhereSQLArgument formats it to text, parses it back, and hands the Date to the getObject
 * hook. FieldTypeTimestamp extends this class and replaces getFormat, getObject and getSQLType to
 * reuse that path.
 */
package com.priretec.courier.doc.ftype;

import com.priretec.courier.doc.DocFieldType;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class FieldTypeDate extends DocFieldType {
  public Object string2Object(String value) throws Exception {
    // Trimming is used only for the emptiness test; the untrimmed text is what gets parsed. Blank
    // text gives null, and text that does not match the format makes parse throw.
    return value.trim().length() == 0 ? null : getFormat().parse(value);
  }

  public String object2String(Object value) {
    // A String is returned as is, so bad text is only caught later, when it is parsed.
    if(value instanceof String)
      return (String)value;
    
    return getFormat().format((java.util.Date)value);
  }

  public Class getObjectClass() {
    return dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass;
  }
  
  public String toString() {
    return "Дата";
  }

  public String getTypeName() {
    return "Date";
  }
  
  public void setWhereSQLArgument(PreparedStatement ps, int index, Object value, DBMS db) throws Exception {
    // The round trip through text drops any time of day. A Date at 15:30 becomes "dd.MM.yyyy" text
    // and is parsed back at 00:00. Null or blank input binds a typed NULL.
    String v = (value == null) ? "" : object2String(value);
    java.util.Date date = (java.util.Date)string2Object(v);
    if(date == null) {
      ps.setNull(index, getSQLType());
    }
    else {
      ps.setObject(index, getObject(date));
    }
  }
  
  /**
   * Hook that subclasses override to choose the JDBC value class.
   */
  protected Object getObject(java.util.Date date) {
    return new java.sql.Date(date.getTime());
  }

  /**
   * Built once per instance and reused; the same format object serves both parse and format.
   */
  public DateFormat getFormat() {
    if(format == null)
      format = new SimpleDateFormat("dd.MM.yyyy");
    
    return format;
  }
  
  public int getSQLType() {
    return Types.DATE;
  }

  
  
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  } 
  
  /**
   * Protected so that FieldTypeTimestamp can fill it with its own pattern.
   */
  protected DateFormat format;
  static Class dateClass;
}
