/*
 * Builds a small request-description XML document as a stream of SAX events sent to the handler
 * returned by getContentHandler(). generateDocument opens the root element and writes three
 * text-only children in a fixed order: the current send time, the organisation number and a fixed
 * file name. It then closes the root.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.app.Session;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;


public class PFRZaprosSaxDriver
       extends AbstractSAXDriver implements PFRTags{

   protected void generateDocument() throws SAXException {
        // One empty attribute set is reused for every element, so no element here carries
        // attributes.
        Attributes attrs=new AttributesImpl();

        //Заголовок запроса
        getContentHandler().startElement("",TAG_OPISZAPROS,TAG_OPISZAPROS,attrs);

        //дата и время отправки
        getContentHandler().startElement("",TAG_DATETIME_SEND,TAG_DATETIME_SEND,attrs);
        Date d = new Date();
        String kvit_date = PensUtil.ATTR_DATE_TIME_XML.format(d);
        getContentHandler().characters(kvit_date.toCharArray(), 0,kvit_date.toCharArray().length);
        getContentHandler().endElement("",TAG_DATETIME_SEND,TAG_DATETIME_SEND);

        //регистрационный номер организации, не длиннее 14 символов
        getContentHandler().startElement("",TAG_REG_NUMBER_ORG,TAG_REG_NUMBER_ORG,attrs);
        String regNumb;
        // Keeps at most the first 14 characters: a 20-character system name is cut to its first
        // 14, while a name of 14 or fewer passes unchanged.
        if (Session.getSession().getCurrentOrg().getSystemName().length()>14){
           regNumb=Session.getSession().getCurrentOrg().getSystemName().substring(0,14);
        }else{
           regNumb=Session.getSession().getCurrentOrg().getSystemName();
        }
        getContentHandler().characters(regNumb.toCharArray(), 0,regNumb.toCharArray().length);
        getContentHandler().endElement("",TAG_REG_NUMBER_ORG,TAG_REG_NUMBER_ORG);

        //Имя файла
        getContentHandler().startElement("", TAG_FILE_NAME, TAG_FILE_NAME, attrs);
        // The text is a fixed literal, not taken from the session.
        getContentHandler().characters("запрос.xml".toCharArray(), 0,
        		"запрос.xml".toCharArray().length);
        getContentHandler().endElement("", TAG_FILE_NAME, TAG_FILE_NAME);

        //конец запроса
        getContentHandler().endElement("",TAG_OPISZAPROS,TAG_OPISZAPROS);
    }
}
