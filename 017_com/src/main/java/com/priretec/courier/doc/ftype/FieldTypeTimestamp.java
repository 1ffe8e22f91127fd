/*
 * Timestamp variant of FieldTypeDate. It swaps in the "dd.MM.yyyy HH:mm:ss" format, builds
 * java.sql.Timestamp values and binds them as TIMESTAMP. Binding is the inherited text round trip,
 * so seconds survive but milliseconds are dropped.
 */
package com.priretec.courier.doc.ftype;

import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

  public class FieldTypeTimestamp extends FieldTypeDate {
  public Class getObjectClass() {
    return timestampClass == null ? (timestampClass = loadClass("java.sql.Timestamp")) : timestampClass;
  }

  public String toString() {
    return "Время";
  }

  public String getTypeName() {
    return "Timestamp";
  }
  

  /**
   * This replaces the date-only pattern because the inherited setWhereSQLArgument parses through
   * getFormat; without it the time of day would be lost.
   */
  public DateFormat getFormat() {
    if(format == null)
      format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    return format;
  }
  
  /**
   * Called from the inherited setWhereSQLArgument with the parsed Date.
   */
  protected Object getObject(java.util.Date date) {
    return new java.sql.Timestamp(date.getTime());
  }

  public int getSQLType() {
    return Types.TIMESTAMP;
  }
  
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  } 
  
  
  static Class timestampClass;
}
