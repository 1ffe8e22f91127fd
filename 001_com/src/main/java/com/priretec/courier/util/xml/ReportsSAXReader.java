/*
 * A SAX content handler that copies what it reads into the ReportsXMLProperty passed to the
 * constructor. Every attribute of a report, draft or metaForm element goes into the report info.
 * The name and value attributes of each item element become one entry of the item info. Text
 * content and end tags add nothing.
 */
package com.priretec.courier.util.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReportsSAXReader extends DefaultHandler implements ReportsTags {

	private ReportsXMLProperty xmlProp;
	
	public ReportsSAXReader(ReportsXMLProperty _xmlProp){
		xmlProp=_xmlProp;
	}
	
	public void startElement(String uri, String localName,
			String name , Attributes attributes)
			throws SAXException {
	
		String dataName=name.toLowerCase();

	super.startElement(uri, localName, name, attributes);
	// Names are compared case-insensitively, so a tag written metaForm, METAFORM or metaform is
	// treated the same way.
	if (TAG_REPORT.equalsIgnoreCase(dataName) || TAG_DRAFT.equalsIgnoreCase(dataName)|| TAG_METAFORM.equalsIgnoreCase(dataName)){		
		for(int i=0;i<attributes.getLength();i++){
			// Keys are qualified attribute names; a later element with the same attribute
			// overwrites the earlier value.
			xmlProp.setReportInfo(attributes.getQName(i),attributes.getValue(i));
		}	
	}
	if (TAG_ITEM.equalsIgnoreCase(dataName)){
		// SAX returns null for a missing attribute, so an item without name or value stores a null
		// key or value; a repeated name keeps the last value.
		xmlProp.setItemInfo(attributes.getValue(ATTR_NAME), attributes.getValue(ATTR_VALUE));
	    
	}
}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
				
	}
	
	public void characters(char[] ch, int start, int length)
	 throws SAXException {
		super.characters(ch, start, length);
	}

	public ReportsXMLProperty getReroptsXMLProperty() {
		return xmlProp; 
	}
}
