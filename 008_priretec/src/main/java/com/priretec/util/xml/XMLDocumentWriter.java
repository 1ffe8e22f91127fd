package com.priretec.util.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * This class transform Document (DOM presentation of XML document) to 
 * stream (OutputStream or Writer) in used encoding.
 *
 */
public class XMLDocumentWriter {

	// the document to be written to the output
	private Document doc;
	/**
	 * Optional DOCTYPE identifiers. They stay null until setDocType is called, and a null or empty
	 * value leaves that identifier out of the output.
	 */
	private String docPublic;
	private String docSystem;
	
	/**
	 * Creates a writer for the given XML DOM Document.
	 * @param newDoc - the document to be written
	 */
	public XMLDocumentWriter(Document newDoc) {
		this.doc = newDoc;
	}
	
	public Document getDocument() {
		return doc;
	}
	
	public void setDocument(Document doc) {
		this.doc = doc;
	}
	
	/**
	 * Sets the document type for the XML document.
	 * @param docPublic - doctype-public value
	 * @param docSystem - doctype-system value
	 * @param docType - not used
	 */
	public void setDocType(String docPublic, String docSystem, String docType) {
		// The docType argument is ignored; only the public and system identifiers are kept.
		this.docPublic = docPublic;
		this.docSystem = docSystem;
	}

	/**
	 * Write XML document to the writer.
	 * @param writer - writer to write the document to.
	 * @throws Exception
	 */
	public void write(Writer writer) 
		throws Exception {
		
		TransformerFactory trFactory = TransformerFactory.newInstance();
        Transformer transformer = trFactory.newTransformer();
        // Empty strings count as absent, so no DOCTYPE property is set for them.
        if (docPublic != null && docPublic.length() > 0)
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, docPublic);
        if (docSystem != null && docSystem.length() > 0)
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, docSystem);
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        DOMSource source = new DOMSource(doc);
        StreamResult result = new StreamResult(writer);
        transformer.transform(source, result);

	}
	
	public void write(OutputStream out, String enc) throws Exception {
		// Characters are encoded with enc. An unknown charset name fails here, before anything is
		// written.
		Writer writer = new OutputStreamWriter(out, enc);
		try {
			write(writer);
		} finally {
            // Flushed and closed even when the transform fails. Closing the writer also closes
            // out, so the caller can't write to it afterwards.
            writer.flush();
			writer.close();
		}
		
	}

	public void write(OutputStream out) 
		throws Exception {
	
		write(out, "UTF-8");
		
	}

}
