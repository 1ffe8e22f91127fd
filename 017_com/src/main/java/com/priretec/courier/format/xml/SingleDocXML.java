/*
 * Reads and writes one document as XML. Reading parses the source stream with XMLDocReader and
 * keeps the first document found. Writing feeds a SAX driver built from the document and
 * correspondent into SAXTools.save with UTF-8 encoding.
 */
package com.priretec.courier.format.xml;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.SingleDocFileFormat;
import com.priretec.util.xml.SAXTools;

import java.io.OutputStream;
import java.util.List;

import org.xml.sax.XMLReader;

public class SingleDocXML
	extends SingleDocFileFormat
{
	public Doc readDoc(DocumentSource source)
		throws Exception
	{
		XMLDocReader reader = new XMLDocReader();
		reader.runParse(source.getStream());
		List listDocs = reader.getListDoc();
		// Returns null when the stream held no document element; any further documents in the
		// stream are dropped.
		return listDocs.size() > 0 ? (Doc)listDocs.get(0) : null;
	}

	public void writeDoc(OutputStream os, Doc doc, Org correspondent)
		throws Exception
	{
		XMLReader driver = new SingleDocSAXDriver(doc, correspondent);
		SAXTools.save(driver, os, "UTF-8", "Priretec Courier", "courier.dtd");
	}
}
