/*
 * String search type that finds documents by send packet file name: the clause matches documents
 * with a destination in a packet whose FILENAME equals the bound value.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

public class DestinationFieldTypeCondition
	   extends StringFieldTypeCondition {

/**
 * Only the first comparator is bound, as text. docFieldsUsed and fieldName are ignored, which
 * matches the single placeholder in the clause.
 */
public int prepareCondition(Vector cList, boolean docFieldsUsed, String fieldName, PreparedStatement stmt, int index) throws SQLException {
IComparator comparator = (IComparator)cList.get(0);
stmt.setString(index++,String.valueOf(comparator.getSource()));
return index;
}


protected void appendFieldCondition(StringBuffer sb, Vector cList, String fieldName) {
sb.append(" AND Doc.ID IN (SELECT Doc FROM DESTINATION WHERE PACKET IN ")
  .append("(SELECT ID FROM sendpacket WHERE FILENAME=?");
sb.append("))");
}

}
