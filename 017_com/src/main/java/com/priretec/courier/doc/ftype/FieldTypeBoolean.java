/*
 * Boolean document field type that keeps values as text "1" or "0" and binds them to SQL as an
 * INTEGER 1 or 0. Input may be a String, an Integer or a Boolean. object2String turns any of these
 * into "1" or "0", and string2Object turns the text back into a Boolean. setWhereSQLArgument
 * chains the two before binding.
 */
package com.priretec.courier.doc.ftype;

import com.priretec.courier.doc.DocFieldType;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.Types;

public class FieldTypeBoolean extends DocFieldType {
  public Object string2Object(String value) throws Exception {
    // "1" is tested first because Boolean.valueOf accepts only "true" in any case; any other text,
    // null included, gives FALSE.
    if(value != null && value.equals("1")) return Boolean.TRUE;
    return Boolean.valueOf(value);
  }

  public String object2String(Object value) {
    if(value == null)
      return "0";

    if(value instanceof String) {
      try {
        // Identity comparison works here because string2Object only returns the shared constants
        // from Boolean.TRUE or Boolean.valueOf.
        return string2Object((String)value) == Boolean.TRUE ? "1" : "0";
      }
      catch(Exception ex) {
        return "0";
      }
    }

    // Only the integer 1 counts as true; 2 or -1 give "0".
    if(value instanceof Integer)
      return ((Integer)value).intValue() == 1 ? "1" : "0";

    if(value instanceof Boolean)
      return value.equals(Boolean.TRUE) ? "1" : "0";

    return "0";
  }

  public Class getObjectClass() {
    return booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass;
  }
  
  public String toString() {
    return "Логический";
  }

  public String getTypeName() {
    return "Boolean";
  }
  
  public void setWhereSQLArgument(PreparedStatement ps, int index, Object value, DBMS db) throws Exception {
    // A null value is bound as 0. For example, "true" becomes "1" via object2String, then TRUE via
    // string2Object, then setInt(index, 1).
    if(value == null) value = "0";
    String s = object2String(value);
    Boolean b = (Boolean)string2Object(s);
    int i = 0;
    if(b) i = 1;
    ps.setInt(index, i);
  }
  
  public int getSQLType() {
    return Types.INTEGER;
  }
  
  
  /**
   * Turns a missing class into an unchecked NoClassDefFoundError, so getObjectClass needs no
   * throws clause.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  } 
  
  /**
   * Cache for getObjectClass, filled on first call and shared by all instances.
   */
  static Class booleanClass;
}
