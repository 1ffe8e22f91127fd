/*
 * Emits a "подтверждениеПолучения" receipt as SAX events. It holds the current time, then the
 * envelope id, signature and attachment list written by the PFRMailDescriptionSAXDriver helpers.
 * The constructor fills the superclass from its own arguments and passes null in the second and
 * last positions.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;

public class PFRMailAnswerSAXDriver extends PFRMailDescriptionSAXDriver
{


	    public PFRMailAnswerSAXDriver(String subject, byte[] signData, String signType, List pfrDocList, String idMail)
	    {
	        super(subject, null, signData, signType, pfrDocList, idMail, null);
	    }
	    /**
		 * Генерация документа
		 * */

		@Override
		protected void generateDocument() throws SAXException {
			
			Attributes attrs = new AttributesImpl();
		  	//Шапка документа
			getContentHandler().startElement("", "подтверждениеПолучения", "подтверждениеПолучения", attrs);
		  	// This element is started and ended with an empty local name and only the qualified
		  	// name set.
		  	getContentHandler().startElement("", "", "датаВремяПолучения", attrs);
		  	//Дата получения
		  		Date date = new Date();
		  		String data = PensUtil.ATTR_DATE_TIME_XML.format(date);
		  		getContentHandler().characters(data.toCharArray(),0, data.toCharArray().length);
		  	getContentHandler().endElement("", "", "датаВремяПолучения");
			//Идентификатор конверта
		  	generateIdMail(attrs);
			//Подпись конверта
		  	generateMailSign(attrs);
			//Блок вложений пакета 
		  	generateMailAttachList(attrs);
			//Конец шапки документа
		  	getContentHandler().endElement("", "подтверждениеПолучения", "подтверждениеПолучения");		}

}
