/*
 * Drives SAX output for one Doc by overriding generateDocument to emit that single Doc element,
 * passing a fixed date pattern to the base driver.
 */
package com.priretec.courier.format.xml;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;

import org.xml.sax.SAXException;

public class SingleDocSAXDriver extends DocSAXDriver
{
	private Doc doc;

	public SingleDocSAXDriver(Doc doc, Org correspondent)
	{
		super(correspondent, "yyyy/MM/dd HH:mm:ss");
		this.doc = doc;
	}
	
	protected void generateDocument() throws SAXException
	{
		// The Doc stored at construction is emitted once for each generateDocument call.
		this.generateDocElement(doc);
	}

}
