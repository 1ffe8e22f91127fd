/*
 * Search type for fields whose values are database objects. The description shows an equals value
 * as text, and prepareCondition binds one integer database ID for each comparator in list order.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;
import com.priretec.util.DBMSObject;
import com.priretec.util.DBObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public class DocAttributeFieldTypeCondition
	   extends FieldTypeCondition {

public String getDescription(Vector cList) {
   String s = "";

   IComparator c = (IComparator)cList.firstElement();
   int oper = c.getCondition();
   Object src = c.getSource();
   // Only code 0 gets a description; other codes give an empty string.
   if(oper != 0)
	  return s;

   s += src;

return s;
}

public int prepareCondition(Vector cList, boolean docFieldsUsed, String fieldName, PreparedStatement stmt, int index) throws SQLException {
if (docFieldsUsed) {
	stmt.setString(index++,fieldName);
}

Enumeration e = cList.elements();
while (e.hasMoreElements()) {
	IComparator c = (IComparator)e.nextElement();
	Object src = c.getSource();
	// A source that is not a DBObject is cast to DBMSObject, so any other type throws
	// ClassCastException.
	int id = (src instanceof DBObject) ? ((DBObject)src).getDBID() : ((DBMSObject)src).getDBID();
	stmt.setInt(index++, id);
}
return index;
}

}
