/*
 * Moves a document into a folder of the default organisation. It finds the folder by walking the
 * slash-separated path in the "folder" attribute down from the root folder.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.ext.tools.Util;
import com.priretec.courier.proc.process.AbstractProcessProc;

import org.w3c.dom.Element;

/**
* Обработка документов.
*/
public class DocMoved extends AbstractProcessProc
{
/**
* Конструктор по умолчанию.
*/
public DocMoved()
{
super( "\u041e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0430 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u043e\u0432" ); //Обработка документов
}

protected LocalOrg org = null;
String destFolder;
public void init( Element xnode )
{
super.init( xnode );

destFolder = xnode.getAttribute( "folder" );
}

public void processDoc( Doc dc ) throws Exception
{
// The organisation is fetched again on every call, not once at init.
org = Util.getDefaultOrg();		
//Перемещаем документ в папку по пути, разделённому символом '/'.
int index = 0;
int start = 0;
Folder folder = org.getRootFolder();
// Only segments followed by '/' are descended into. For "a/b", indexOf finds 1, so it steps into
// "a" and sets start to 2. The next search returns -1, so it stops at "a". An empty path keeps the
// root folder.
while( index > -1 )
{
index = destFolder.indexOf( '/', index );
if( index > -1 )
{
folder = folder.getSubFolder( destFolder.substring( start, index ) );
index++;
start = index;
}
}	
dc.setFolder( folder );
}
}
