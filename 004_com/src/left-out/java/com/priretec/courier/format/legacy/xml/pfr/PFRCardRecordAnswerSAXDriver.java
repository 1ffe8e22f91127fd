/*
 * Streams SAX events for a receipt confirmation. The подтверждениеПолучения root holds the receipt
 * time, formatted with PensUtil.ATTR_DATE_TIME_XML, and then the document identifier. Both values
 * come from the constructor. The base class calls generateDocument, which writes to whatever
 * content handler is attached.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;

public class PFRCardRecordAnswerSAXDriver extends AbstractSAXDriver implements PFRTags
{
	private String idDoc;
	private Date date;
	
	public PFRCardRecordAnswerSAXDriver(String idDoc, Date date)
	{
		super();
		this.idDoc=idDoc;
		this.date=date;
	}
	
	
	protected void generateDocument() throws SAXException
	{
		Attributes empty_attrs = new AttributesImpl();
		String data;
		
		getContentHandler().startElement("","подтверждениеПолучения","подтверждениеПолучения",empty_attrs);
		getContentHandler().startElement("","датаВремяПолучения","датаВремяПолучения",empty_attrs);
		// The time is the date given to the constructor, not the moment of generation.
		data=PensUtil.ATTR_DATE_TIME_XML.format(date);
		getContentHandler().characters(data.toCharArray(),0,data.toCharArray().length);
		getContentHandler().endElement("","датаВремяПолучения","датаВремяПолучения");
		getContentHandler().startElement("","идентификаторДокумента","идентификаторДокумента",empty_attrs);
		data=idDoc;
		getContentHandler().characters(data.toCharArray(),0,data.toCharArray().length);
		getContentHandler().endElement("","идентификаторДокумента","идентификаторДокумента");
		getContentHandler().endElement("","подтверждениеПолучения","подтверждениеПолучения");
		
	}
	
}
