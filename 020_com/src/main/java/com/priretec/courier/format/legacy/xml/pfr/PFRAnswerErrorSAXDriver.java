/*
 * Emits, as SAX events, a single ошибка element whose описание child carries the constructor's
 * error text. PFRAnswerErrorReader reads that same описание text back.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.util.xml.AbstractSAXDriver;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class PFRAnswerErrorSAXDriver extends AbstractSAXDriver implements PFRTags{
	private final String error;
	public PFRAnswerErrorSAXDriver(String error) {
		this.error = error;
	}

	protected void generateDocument() throws SAXException {
		Attributes attrs = new AttributesImpl();
		getContentHandler().startElement("","ошибка","ошибка",attrs);		
		/** Записываем описание ошибки*/
		getContentHandler().startElement("","","описание",attrs);
		// A null error throws NullPointerException here, after ошибка and описание have been
		// started.
		getContentHandler().characters(error.toCharArray(),0,error.toCharArray().length);
		getContentHandler().endElement("","","описание");		
		getContentHandler().endElement("","ошибка","ошибка");
	}
}
