/*
 * Collects, in document order, the text of every идентификаторДокумента element met during a SAX
 * parse, matching the qualified name without regard to case. After parsing, getIdFiles returns the
 * identifiers as strings.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PFRAnswerDocReader extends DefaultHandler implements PFRTags{
	private final List idFiles;
	private boolean isId=false;
	private final StringBuffer id = new StringBuffer();

	public PFRAnswerDocReader() {
		this.idFiles = new ArrayList();
	}
	
	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException{
		String s = name.toLowerCase();
		if("идентификаторДокумента".equalsIgnoreCase(s)){
		    isId=true;
		    // Clears the text left from the previous identifier, so each entry holds only its own
		    // element's text.
		    id.setLength(0);
		}
	}

	/**
	 * The text is collected from every characters callback up to the end tag.
	 */
	public void characters(char[] buf, int offset, int len) throws SAXException {
		if(isId){
		    id.append(buf, offset, len);
		}
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
		if(isId && "идентификаторДокумента".equalsIgnoreCase(name)){
		    idFiles.add(id.toString());
		    isId=false;
		}
	}

	/**
	 * Returns the live list rather than a copy, and duplicates are kept.
	 */
	public List getIdFiles() {
		return idFiles;
	}
}
