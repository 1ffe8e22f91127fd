/*
 * Search type for date fields. It builds readable descriptions in dd.MM.yyyy and writes SQL
 * comparisons in which an equals condition covers a whole day. prepareCondition binds timestamps
 * in the same order that appendEQCondition writes placeholders. For document-field searches the
 * stored text is converted with IsDate and DateValue, so values that are not dates never match.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class DateFieldTypeCondition
	   extends FieldTypeCondition {

private static final String DATE_PATTERN = "dd.MM.yyyy";

public String getDescription(Vector cList) {
   String s = "";

SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
Iterator it = cList.iterator();

while (it.hasNext()) {
	IComparator c = (IComparator)it.next();
	int oper = c.getCondition();
	if(s.length()!=0) s = new StringBuffer(s).append(" ").toString();
	// Codes 0, -1 and 1 give the date alone, меньше date, or больше date. Any other code adds only
	// the separating space.
	switch(oper)	{
		case 0 :
			Object date = c.getSource();
			s = new StringBuffer(s).append("").append(sdf.format(date)).toString();
		break;
		case -1 :
			 date = c.getSource();
			s = new StringBuffer(s).append("меньше ").append(sdf.format(date)).toString();
		break;
		case 1 :
			date = c.getSource();
			s = new StringBuffer(s).append("больше ").append(sdf.format(date)).toString();
		break;
		default :
		break;
	}
}
return s;
}

/**
 * Codes 0 and 3 become BETWEEN with two placeholders and code 1 becomes >= with one;
 * prepareCondition binds two timestamps or one to match.
 */
protected void appendEQCondition(StringBuffer sb, IComparator c) {
	switch (c.getCondition()) {
		case 0:
		case 3:
			sb.append(" BETWEEN ? AND ?");
			break;
		case 1:
			sb.append(">=?");
			break;
		default:
			super.appendEQCondition(sb,c);
	}
}

protected void appendDocFieldCondition(StringBuffer sb, IComparator c) {
	// values that are not dates never match
	sb.append("IIF(IsDate(DocField.ValueData),")
	  .append("DateValue(DocField.ValueData)");
	appendEQCondition(sb,c);
	sb.append(",False)");
}

public int prepareCondition(Vector cList, boolean docFieldsUsed, String fieldName, PreparedStatement stmt, int index) throws SQLException {
// When document fields are used, the field name is bound before any date value.
if (docFieldsUsed) {
	stmt.setString(index++,fieldName);
}
	
Date date;
Iterator it = cList.iterator();

while (it.hasNext()) {
	IComparator c = (IComparator)it.next();
	date = (Date)c.getSource();
	// For code 1 the bound value is one day later. For a date at midnight, больше 10.03.2020 binds
	// 11.03.2020 00:00, which leaves out the given day itself.
	if (c.getCondition()==1) date = getEndOfDate(date); 
	stmt.setTimestamp(index++, new Timestamp(date.getTime()));
	// For codes 0 and 3 the range runs from the date to the same time one day later, e.g.
	// 10.03.2020 00:00 to 11.03.2020 00:00.
	if (c.getCondition()==0 || c.getCondition()==3) {
	// for between
		date = getEndOfDate(date);
		stmt.setTimestamp(index++, new Timestamp(date.getTime()));
	}
}
return index;
}

/**
 * Adds one calendar day and keeps the time of day; month and year roll over, so 31.12.2020 gives
 * 01.01.2021.
 */
private Date getEndOfDate(Date date) {
Calendar cal = Calendar.getInstance();
cal.setTime(date);
cal.add(Calendar.DATE,1);
return cal.getTime();
}

protected String getPattern() {
return DATE_PATTERN;
}

}
