/*
 * Emits, as SAX events, a receipt confirmation for one document: a подтверждениеПолучения root
 * holding the receipt time and then the document identifier. Both values are set in the
 * constructor and only read by generateDocument, so repeated calls write the same document.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;

public class PFRCardRecordAnswerSAXDriver extends AbstractSAXDriver implements PFRTags{
	private String idDoc;
	private Date date;

	public PFRCardRecordAnswerSAXDriver(String idDoc,Date date) {
		this.idDoc = idDoc;
		this.date = date;
	}

	protected void generateDocument() throws SAXException {
		Attributes attrs = new AttributesImpl();
		getContentHandler().startElement("","подтверждениеПолучения","подтверждениеПолучения",attrs);
		/*** Записываем дату и время получения */
		getContentHandler().startElement("","","датаВремяПолучения",attrs);
		// Uses the same PensUtil.ATTR_DATE_TIME_XML format as PFRAnswerDocSAXDriver, so both
		// confirmations carry the time in one style.
		String dateString = PensUtil.ATTR_DATE_TIME_XML.format(date);
		getContentHandler().characters(dateString.toCharArray(),0,dateString.toCharArray().length);
		getContentHandler().endElement("","","датаВремяПолучения");
		/**** Записываем идентификатор документа*/
		getContentHandler().startElement("","","идентификаторДокумента",attrs);
		// A null idDoc throws NullPointerException here, after the root and time have been
		// emitted.
		getContentHandler().characters(idDoc.toCharArray(),0,idDoc.toCharArray().length);
		getContentHandler().endElement("","","идентификаторДокумента");
		
		getContentHandler().endElement("","подтверждениеПолучения","подтверждениеПолучения");
	}
}
