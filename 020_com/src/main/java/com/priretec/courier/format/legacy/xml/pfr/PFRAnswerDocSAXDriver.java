/*
 * Emits, as SAX events, a receipt confirmation document. It holds the receipt time, the
 * organisation's registration number, and then the entries of documenInfoList split into a batch
 * section and an attachment section. generateDocument walks the list twice: first it writes
 * non-attachment entries as пачка elements, then attachment entries as приложение elements, both
 * through nextElement. Each section therefore keeps the list's order. The events go to the content
 * handler that AbstractSAXDriver returns from getContentHandler.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.format.legacy.fomat190r.PFRDocumentInfo;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;

public class PFRAnswerDocSAXDriver extends AbstractSAXDriver implements PFRTags{
	/**
	 * Expected to hold PFRDocumentInfo objects; any other element type fails the casts in
	 * generateDocument with a ClassCastException.
	 */
	protected final List documenInfoList;
	protected final Date dateIn;
	protected final String orgSystemName;

	public PFRAnswerDocSAXDriver(List documenInfoList,Date dateIn,String orgSystemName) {	
		this.documenInfoList = documenInfoList;
		this.dateIn = dateIn;
		this.orgSystemName = orgSystemName;
	}

	protected void generateDocument() throws SAXException {
		Attributes attrs = new AttributesImpl();
		getContentHandler().startElement("","подтверждениеПолучения","подтверждениеПолучения",attrs);
		/*** Записываем дату и время получения */
		getContentHandler().startElement("","","датаВремяПолучения",attrs);
		String date = PensUtil.ATTR_DATE_TIME_XML.format(dateIn);
		getContentHandler().characters(date.toCharArray(),0,date.toCharArray().length);
		getContentHandler().endElement("","","датаВремяПолучения");
		/*** Записываем регистрационный номер организации*/
		getContentHandler().startElement("","","регистрационныйНомерОрганизации",attrs);
		// A null orgSystemName throws NullPointerException here, after the root and the receipt
		// time have already been sent to the handler.
		getContentHandler().characters(orgSystemName.toCharArray(),0,orgSystemName.toCharArray().length);
		getContentHandler().endElement("","","регистрационныйНомерОрганизации");
		/**Записываем описание пачек*/
		getContentHandler().startElement("","описаниеПачек","описаниеПачек",attrs);
		// First pass, taking only non-attachment entries. An empty list, or one holding only
		// attachments, still writes an empty описаниеПачек element.
		for(Iterator iterator=documenInfoList.iterator();iterator.hasNext();){
			PFRDocumentInfo pfrDocumentInfo = (PFRDocumentInfo)iterator.next();
			if(!pfrDocumentInfo.isAttachment()){
				nextElement(pfrDocumentInfo.getPfrId(),pfrDocumentInfo.getFileName());
			}
		}
		getContentHandler().endElement("","описаниеПачек","описаниеПачек");
		/**Записываем описание приложений*/
		getContentHandler().startElement("","описаниеПриложений","описаниеПриложений",attrs);
		// Second pass over the same list, taking only attachments. Each entry therefore appears in
		// exactly one of the two sections.
		for(Iterator iterator=documenInfoList.iterator();iterator.hasNext();){
			PFRDocumentInfo pfrDocumentInfo = (PFRDocumentInfo)iterator.next();
			if(pfrDocumentInfo.isAttachment()){
				nextElement(pfrDocumentInfo.getPfrId(),pfrDocumentInfo.getFileName(),"приложение");
			}
		}
		getContentHandler().endElement("","описаниеПриложений","описаниеПриложений");
		getContentHandler().endElement("","подтверждениеПолучения","подтверждениеПолучения");
	}
	
	/**
	 * Shorthand that wraps the pair in a пачка element.
	 */
	protected void nextElement(String id,String originalFileName) throws SAXException{
	    nextElement(id, originalFileName,"пачка");
	}
	/**
	 * Writes tagName wrapping идентификаторДокумента and then имяФайла; PFRAnswerDocReader
	 * collects identifiers from that inner element. A null id or file name throws
	 * NullPointerException partway through the element.
	 */
	protected void nextElement(String id,String originalFileName,String tagName) throws SAXException{
		Attributes attrs = new AttributesImpl();
		getContentHandler().startElement("",tagName,tagName,attrs);
		getContentHandler().startElement("","","идентификаторДокумента",attrs);
		getContentHandler().characters(id.toCharArray(),0,id.toCharArray().length);
		getContentHandler().endElement("","","идентификаторДокумента");
		getContentHandler().startElement("","","имяФайла",attrs);
		getContentHandler().characters(originalFileName.toCharArray(),0,originalFileName.toCharArray().length);
		getContentHandler().endElement("","","имяФайла");
		getContentHandler().endElement("",tagName,tagName);
	}
}
