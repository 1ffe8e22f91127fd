/*
 * Captures the text of an описание element from a SAX parse, matched by qualified name regardless
 * of case. getError returns it, or null if no such element appeared.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PFRAnswerErrorReader extends DefaultHandler implements PFRTags{
	private String error;
	private boolean isError=false;
	public PFRAnswerErrorReader() {
	}
	
	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException{
		String s = name.toLowerCase();
		if("описание".equalsIgnoreCase(s)){
		    isError=true;
		}
	}

	/**
	 * Stores only the first characters callback after the start tag, because the flag is then
	 * cleared. A later описание element replaces the stored value.
	 */
	public void characters(char[] buf, int offset, int len) throws SAXException {
		if(isError){
			StringBuffer id = new StringBuffer();
		    id.append(buf, offset, len);
		    error = id.toString();
		    isError=false;
		}
	}

	public String getError() {
		return error;
	}
}
