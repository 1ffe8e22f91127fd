/*
 * Writes a protocol document as SAX events under a root "протокол" element. It first writes the
 * send time and a positive-result flag as text elements. It then calls the parent's
 * generateDocument, so that output is nested between the flag and the attachment section. It ends
 * with one attachment entry per item in the attachment list.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.format.legacy.fomat190r.PFRDocumentInfo;

import java.util.Date;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;

/**
 * Генерация протокола
 */
public class PFRProtocolSAXDriver extends PFRAnswerDocSAXDriver {

    /**
     * Becomes the text of the positive-result element, as "true" or "false".
     */
    private final boolean validate;
    private Date dateOut;
    private List documentAttachList;

    public PFRProtocolSAXDriver(List documenInfoList, List documentAttachList, Date dateIn, Date dateOut, String orgSystemName, boolean validate) {
        super(documenInfoList, dateIn, orgSystemName);
        this.documentAttachList = documentAttachList;
        this.validate = validate;
        this.dateOut = dateOut;
    }

    protected void generateDocument() throws SAXException {
        // The same empty attribute set is reused for every element opened here, so none of them
        // carries attributes.
        AttributesImpl atts = new AttributesImpl();
        getContentHandler().startElement("", "протокол", "протокол", atts);
        getContentHandler().startElement("", "датаВремяОтправки", "датаВремяОтправки", atts);
        String str = PensUtil.ATTR_DATE_TIME_XML.format(this.dateOut);
        getContentHandler().characters(str.toCharArray(), 0, str.toCharArray().length);
        getContentHandler().endElement("", "датаВремяОтправки", "датаВремяОтправки");

        // Boxing lets toString give the text "true" or "false" for the flag.
        Boolean flag = this.validate;
        getContentHandler().startElement("", "являетсяПоложительным", "являетсяПоложительным", atts);
        getContentHandler().characters(flag.toString().toCharArray(), 0, flag.toString().toCharArray().length);
        getContentHandler().endElement("", "являетсяПоложительным", "являетсяПоложительным");
        super.generateDocument();
        getContentHandler().startElement("", "описаниеПриложений", "описаниеПриложений", atts);
        // The list is raw, so each item is cast to PFRDocumentInfo. A null list fails with
        // NullPointerException, and an empty list leaves an empty attachment section.
        for (Object aDocumentAttachList : documentAttachList) {
            PFRDocumentInfo documentInfo = (PFRDocumentInfo) aDocumentAttachList;
            // Each attachment passes its PFR id, its file name and the tag "приложение" to
            // nextElement.
            nextElement(documentInfo.getPfrId(), documentInfo.getFileName(), "приложение");
        }
        getContentHandler().endElement("", "описаниеПриложений", "описаниеПриложений");
        getContentHandler().endElement("", "протокол", "протокол");
    }
}
