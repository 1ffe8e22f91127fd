/*
 * Character field type that keeps values as plain Strings with no conversion and binds them as
 * VARCHAR. Empty text is treated like null when it is bound as a query argument, and the binding
 * itself is left to the DocFieldType superclass. The Java class is looked up once and cached in a
 * static field.
 */
package com.priretec.courier.doc.ftype;

import com.priretec.courier.doc.DocFieldType;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.Types;

public class FieldTypeChar extends DocFieldType {
  public Object string2Object(String value) throws Exception {
    return value;
  }

  public String object2String(Object value) {
    return value.toString();
  }

  public Class getObjectClass() {
    return stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
  }
  
  public String toString() {
    return "Символьный";
  }
 
  public String getTypeName() {
    return "Char";
  }
  
  public int getSQLType() {
    return Types.VARCHAR;
  }
  
  public void setWhereSQLArgument(PreparedStatement ps, int index, Object value, DBMS db) throws Exception {
    Object valueToSet = null;
    // Both null and a value whose text is empty reach the superclass as null, so "" and null
    // filter the same way.
    if(value != null && value.toString().length() != 0) valueToSet = value;
    super.setWhereSQLArgument(ps, index, valueToSet, db);    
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
   * Filled lazily by getObjectClass.
   */
  static Class stringClass;
}
