/*
 * Integer field type: text is trimmed and parsed into an Integer, blank text gives null, and the
 * SQL type is INTEGER. Query binding is inherited from DocFieldType.
 */
package com.priretec.courier.doc.ftype;

import com.priretec.courier.doc.DocFieldType;

import java.sql.Types;

public class FieldTypeInteger extends DocFieldType {
  public Object string2Object(String value) throws Exception {
    // Text that is not a valid integer, such as "1.5", throws NumberFormatException from the
    // Integer constructor.
    return value.trim().length() == 0 ? null : new Integer(value.trim());
  }

  public String object2String(Object value) {
    return value.toString();
  }

  public Class getObjectClass() {
    return integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass;
  }
  
  public String toString() {
    return "Целое";
  }

  public String getTypeName() {
    return "Integer";
  }
  
  public int getSQLType() {
    return Types.INTEGER;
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
  static Class integerClass;
}
