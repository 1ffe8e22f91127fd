/*
 * Long-text field type that keeps values as Strings but reads and writes them through the DBMS
 * helpers getLongString and setLongString, not plain JDBC calls. Empty text is bound as a VARCHAR
 * NULL. The type reports VARCHAR as its SQL type and caches its Java class statically.
 */
package com.priretec.courier.doc.ftype;

import com.priretec.courier.doc.DocFieldType;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

public class FieldTypeLongString extends DocFieldType {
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
    return "LongString";
  }
  
  /**
   * Reading is delegated to DBMS, so column access is left to that helper instead of rs.getString.
   */
  public Object getSQLArgumentFrom(ResultSet rs, int index, DBMS dbms) throws Exception {
    return dbms.getLongString(rs, index);
  }
  
  public void setWhereSQLArgument(PreparedStatement ps, int index, Object value, DBMS dbms) throws Exception {
    // Empty text is folded into null first, so both reach the database as NULL; any other value is
    // passed as its toString text.
    if(value != null && value.toString().length() == 0) value = null;
    if(value == null)
      ps.setNull(index, Types.VARCHAR);
    else
      dbms.setLongString(ps, index, value.toString());
  }
  
  public int getSQLType() {
    return Types.VARCHAR;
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
