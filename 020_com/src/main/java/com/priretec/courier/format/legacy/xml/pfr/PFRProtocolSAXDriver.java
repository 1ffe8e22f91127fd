/*
 * Emits a protocol document as SAX events to the current content handler. The document holds the
 * send time, a positive-or-negative flag, the body the parent driver writes from the document info
 * list, and one entry per attachment. The constructor stores the data and hands the document
 * infos, receipt time and system name to the parent. generateDocument then writes everything
 * inside a single root element, in one fixed order.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.format.legacy.fomat190r.PFRDocumentInfo;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;

public class PFRProtocolSAXDriver extends PFRAnswerDocSAXDriver {

    /**
     * Written into the validity element as the text true or false.
     */
    private final boolean validate;
    private Date dateOut;
    /**
     * Raw list whose items are cast to PFRDocumentInfo during generation. A null list, or an item
     * of another type, fails there and not at construction.
     */
    private List documentAttachList;

    public PFRProtocolSAXDriver(List documenInfoList, List documentAttachList,
                                Date dateIn, Date dateOut, String orgSystemName,
                                boolean validate) {
        super(documenInfoList, dateIn, orgSystemName);
        this.documentAttachList = documentAttachList;
        this.validate = validate;
        this.dateOut = dateOut;
    }

    /**
     * The root is opened with its name as both the local and the qualified name, while child
     * elements pass an empty local name. One empty attribute set is shared by every element.
     */
    protected void generateDocument() throws SAXException {
        Attributes attrs = new AttributesImpl();
        // Начало документа
        getContentHandler().startElement("", TAG_PROTOCOL, TAG_PROTOCOL, attrs);
        // Дата и время отправки
        getContentHandler().startElement("", "", TAG_DATETIME_SEND, attrs);
        String dateString = PensUtil.ATTR_DATE_TIME_XML.format(dateOut);
        getContentHandler().characters(dateString.toCharArray(), 0, dateString.toCharArray().length);
        getContentHandler().endElement("", "", TAG_DATETIME_SEND);
        // Признак положительного протокола
        Boolean value = validate;
        getContentHandler().startElement("", "", TAG_PROTOCOL_VALIDATE, attrs);
        // Autoboxing makes this Boolean.toString, so the element text is exactly true or false.
        getContentHandler().characters(value.toString().toCharArray(), 0, value.toString().toCharArray().length);
        getContentHandler().endElement("", "", TAG_PROTOCOL_VALIDATE);

        // Содержимое, формируемое базовым классом
        super.generateDocument();
        // Описание приложений
        getContentHandler().startElement("", "", TAG_ATTACH_DESCRIPTION, attrs);
        {
            // Each attachment becomes one nextElement call, carrying its id and file name under
            // the attachment tag. An empty list still produces an empty attachment description
            // element.
            Iterator it = documentAttachList.iterator();
            while (it.hasNext()) {
                PFRDocumentInfo pfrDocumentInfo = (PFRDocumentInfo) it.next();
                // Приложение
                nextElement(pfrDocumentInfo.getPfrId(), pfrDocumentInfo.getFileName(), TAG_ATTACH);

            }
        }
        getContentHandler().endElement("", "", TAG_ATTACH_DESCRIPTION);

        // Конец документа
        getContentHandler().endElement("", TAG_PROTOCOL, TAG_PROTOCOL);
    }

}
