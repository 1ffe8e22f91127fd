package com.priretec.courier.format.legacy.xml.pfr;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of every идентификаторДокумента element, in document order, into idFiles. The
 * returned list is this live instance.
 */
public class PFRAnswerDocReader extends DefaultHandler implements PFRTags{
	private final List idFiles;
	private boolean isId=false;

	public PFRAnswerDocReader() {
		this.idFiles = new ArrayList();
	}
	
	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException{
		String s = name.toLowerCase();
		if("идентификаторДокумента".equalsIgnoreCase(s)){
		    isId=true;
		}
	}

	/**
	 * Only the first characters callback after a matching start tag is kept. The flag is cleared
	 * at once, so any later text is skipped.
	 */
	public void characters(char[] buf, int offset, int len) throws SAXException {
		if(isId){
			StringBuffer id = new StringBuffer();
		    id.append(buf, offset, len);
		    idFiles.add(id.toString());		    
		    isId=false;
		}
	}

	public List getIdFiles() {
		return idFiles;
	}
}
