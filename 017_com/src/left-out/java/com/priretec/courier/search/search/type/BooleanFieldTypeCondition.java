/*
 * Search type for Boolean fields. It describes a condition as да or нет and writes one placeholder
 * for the value. The value is bound as a field name plus the text 1 or 0 when document fields are
 * used, and as an SQL boolean otherwise.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

public class BooleanFieldTypeCondition
	   extends FieldTypeCondition {

public String getDescription(Vector cList) {
   String s = "";

   IComparator c = (IComparator)cList.firstElement();
   int oper = c.getCondition();
   Boolean src = (Boolean)c.getSource();
   // Only condition code 0 gets a description; any other code gives an empty string.
   if(oper != 0)
	  return s;

   if(src.booleanValue())
	  s = "да";
   else
	  s = "нет";

return s;
}

protected void appendSearchValue(StringBuffer sb, IComparator c) {
	sb.append('?');
}

public int prepareCondition(Vector cList, boolean docFieldsUsed, String fieldName, PreparedStatement stmt, int index) throws SQLException {
Boolean src = (Boolean)((IComparator)cList.get(0)).getSource();

if (docFieldsUsed) {
	stmt.setString(index++,fieldName);
	stmt.setString(index++,(src.booleanValue()) ? "1" : "0");
} else {
stmt.setBoolean(index++,src.booleanValue());
}
return index;
}

}
