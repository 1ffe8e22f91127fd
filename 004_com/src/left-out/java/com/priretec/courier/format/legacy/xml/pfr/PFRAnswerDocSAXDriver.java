/*
 * Builds the SAX event stream for a "подтверждениеПолучения" document and sends it to the content
 * handler. The root holds the receipt date-time, the organization number and then two sections
 * built from the same list: non-attachment entries as "пачка" and attachment entries as
 * "приложение". nextElement writes one entry as an id and file-name pair. Each startElement is
 * closed by its matching endElement in nested order, and every element is given the same empty
 * attribute set.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.format.legacy.fomat190r.PFRDocumentInfo;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;

public class PFRAnswerDocSAXDriver extends AbstractSAXDriver implements PFRTags {

    /**
     * Raw list whose elements must be PFRDocumentInfo, or the cast in generateDocument throws
     * ClassCastException.
     */
    protected final List documenInfoList;
    protected final Date dateIn;
    protected final String orgSystemName;

    public PFRAnswerDocSAXDriver(final List documenInfoList, final Date dateIn, final String orgSystemName) {
        this.documenInfoList = documenInfoList;
        this.dateIn = dateIn;
        this.orgSystemName = orgSystemName;
    }

    protected void generateDocument() throws SAXException {
        final Attributes attrs = new AttributesImpl();

        getContentHandler().startElement("", "подтверждениеПолучения", "подтверждениеПолучения", attrs);

        getContentHandler().startElement("", "датаВремяПолучения", "датаВремяПолучения", attrs);
        final String dateString = PensUtil.ATTR_DATE_TIME_XML.format(dateIn);
        getContentHandler().characters(dateString.toCharArray(), 0, dateString.toCharArray().length);
        getContentHandler().endElement("", "датаВремяПолучения", "датаВремяПолучения");

        getContentHandler().startElement("", "регистрационныйНомерОрганизации", "регистрационныйНомерОрганизации", attrs);
        getContentHandler().characters(orgSystemName.toCharArray(), 0, orgSystemName.toCharArray().length);
        getContentHandler().endElement("", "регистрационныйНомерОрганизации", "регистрационныйНомерОрганизации");

        getContentHandler().startElement("", "описаниеПачек", "описаниеПачек", attrs);
        // The list is walked twice, so each item lands in exactly one section according to
        // isAttachment, and list order is kept within each section. An empty list still yields
        // both section elements, with no children.
        for (Object aDocumenInfoList : documenInfoList) {
            final PFRDocumentInfo pfrDocumentInfo = (PFRDocumentInfo) aDocumenInfoList;
            if (!pfrDocumentInfo.isAttachment()) {
                nextElement(pfrDocumentInfo.getPfrId(), pfrDocumentInfo.getFileName());
            }
        }
        getContentHandler().endElement("", "описаниеПачек", "описаниеПачек");

        getContentHandler().startElement("", "описаниеПриложений", "описаниеПриложений", attrs);
        for (Object aDocumenInfoList : documenInfoList) {
            final PFRDocumentInfo pfrDocumentInfo = (PFRDocumentInfo) aDocumenInfoList;
            if (pfrDocumentInfo.isAttachment()) {
                nextElement(pfrDocumentInfo.getPfrId(), pfrDocumentInfo.getFileName(), "приложение");
            }
        }
        getContentHandler().endElement("", "описаниеПриложений", "описаниеПриложений");

        getContentHandler().endElement("", "подтверждениеПолучения", "подтверждениеПолучения");
    }

    /**
     * Uses "пачка" as the wrapper tag.
     */
    protected void nextElement(final String id, final String originalFileName)
            throws SAXException {
        nextElement(id, originalFileName, "пачка");
    }

    /**
     * Writes the wrapper, then "идентификаторДокумента", then "имяФайла", in that fixed order.
     * Both id and originalFileName must be non-null, or toCharArray throws NullPointerException.
     */
    protected void nextElement(final String id, final String originalFileName, final String tagName)
            throws SAXException {
        final Attributes attrs = new AttributesImpl();
        getContentHandler().startElement("", tagName, tagName, attrs);
        getContentHandler().startElement("", "идентификаторДокумента", "идентификаторДокумента", attrs);
        getContentHandler().characters(id.toCharArray(), 0, id.toCharArray().length);
        getContentHandler().endElement("", "идентификаторДокумента", "идентификаторДокумента");
        getContentHandler().startElement("", "имяФайла", "имяФайла", attrs);
        getContentHandler().characters(originalFileName.toCharArray(), 0, originalFileName.toCharArray().length);
        getContentHandler().endElement("", "имяФайла", "имяФайла");
        getContentHandler().endElement("", tagName, tagName);
    }
}
