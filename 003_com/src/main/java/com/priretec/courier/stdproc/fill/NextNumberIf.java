/*
 * Fills an empty field with the trimmed value of a source field followed by a running number. The
 * counter is kept in FieldDefaults for the document type and the default organisation: it is read,
 * incremented and stored back before the field is written.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.FieldDefaults;
import com.priretec.courier.ext.tools.Util;
import com.priretec.courier.proc.fill.AbstractFillProc;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* Заполнение пустого поля следующим номером с префиксом из другого поля.
*/
public class NextNumberIf extends AbstractFillProc
{
/**
* Конструктор по умолчанию.
*/
public NextNumberIf()
{
super( "\u0421\u043b\u0435\u0434\u0443\u044e\u0449\u0438\u0439 \u043d\u043e\u043c\u0435\u0440" ); //Следующий номер
}

private String src;

public void init( Element xnode )
{
super.init( xnode );
NodeList nodelist = xnode.getElementsByTagName( "source" );
// Only the first "source" element's field attribute is used. With no such element, item(0) is null
// and init throws.
src = ((Element)nodelist.item( 0 )).getAttribute( "field" );
}

public void fillDoc( DocContent dc, String fieldName ) throws Exception
{
FieldDefaults defaults = new FieldDefaults( dc.getType(), Util.getDefaultOrg() );

int    number = 0;

String prefix = dc.getField( src ).getValue().trim();
String text = "";
String current = dc.getField( fieldName ).getValue();
if( !current.equals( "" ) )
{                    
// Returning before the counter is read means a field that already has a value uses up no number.
return;
}
// A missing or non-numeric stored value leaves number at 0, so the first number issued is 1.
try{ number = Integer.parseInt( defaults.getValue( fieldName ) ); }catch( Exception exc ){}

number++;
// The counter is saved before the field is set. Example: stored "41" and prefix "AB" give the
// field "AB42" and a stored "42".
defaults.setValue( fieldName, ""+number );

text = ""+number;
			
			
			text = prefix+text;

			dc.getField( fieldName ).setValue( text );
}
}
