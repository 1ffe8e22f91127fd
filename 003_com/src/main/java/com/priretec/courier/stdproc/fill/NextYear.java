/*
 * Writes the current year into a field, or the next year when the current month is in the "month"
 * attribute list. init splits that attribute on spaces and commas.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.fill.AbstractFillProc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class NextYear extends AbstractFillProc
{
/**
* Конструктор по умолчанию.
*/
public NextYear()
{
super( "\u0422\u0435\u043a\u0443\u0449\u0430\u044f \u0441\u0438\u0441\u0442\u0435\u043c\u043d\u0430\u044f \u0434\u0430\u0442\u0430" );
}

private List<String> listMonth = new ArrayList<String>();

public void init( Element xnode )
{
super.init( xnode );
StringTokenizer st = new StringTokenizer( xnode.getAttribute( "month" ), " ," );
while( st.hasMoreTokens() )
{
// Tokens are kept as strings and later compared as text, so "011" would never match.
listMonth.add( st.nextToken() );
}		
}

public void fillDoc( DocContent dc, String fieldName ) throws Exception
{
Calendar c = new GregorianCalendar();
c.setTime( new Date() );


int year = c.get( Calendar.YEAR );
int month = c.get( Calendar.MONTH );
// Calendar.MONTH is zero-based, so list entries must use 0 to 11. With month="11", a December date
// turns year Y into Y+1.
if( listMonth.contains( ""+(month) ) ) year++;
dc.getField( fieldName ).setValue( ""+year );
}
}
