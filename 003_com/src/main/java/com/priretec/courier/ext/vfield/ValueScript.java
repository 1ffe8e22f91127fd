/*
 * Computes a document field's value by running a script: the script text comes from the XML node's
 * text or from the "script" parameter and is parsed once at init, then each getFieldValue call
 * binds the document content and evaluates it.
 */
package com.priretec.courier.ext.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.ext.tools.script.Script;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
* Обработчик поля документа, значение-сценарий.
*/
public class ValueScript extends AbstractVFieldProc
{
/**
* Конструктор по умолчанию.
*/
public ValueScript()
{
super( "\u0421\u0446\u0435\u043D\u0430\u0440\u0438\u0439" ); //Сценарий
}
	
/**
 * One Script instance serves both init paths and every getFieldValue call.
 */
Script script = new Script();	

public void init( Element xnode )
{
super.init( xnode );

initScript( XMLTools.getNodeText( xnode ) );
}

public void init( ArrayList params )
{
super.init( params );
initScript( (CharSequence)Parameter.getParameterFor( params, "script" ) );
}

public String getFieldValue( Doc doc, DocContent dc )
{
try
{
// The content is set before getValue, so the script is evaluated against the document passed in.
script.setDocContent( dc );
Object value = script.getValue();
// Any failure, including a null result whose toString throws, is logged and gives an empty string.
return value.toString();
}
catch( Exception exc )
{
Msg.logStackTrace( exc );
return "";
}
}

private void initScript( CharSequence text )
{
try
{
// Parse errors are logged and swallowed, so init never fails on bad script text.
script.parse( text );
}
catch( Exception exc ){ Msg.logStackTrace( exc ); }
}
}
