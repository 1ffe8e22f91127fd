/*
 * Emits an error document: a root "ошибка" element holding one "описание" element with the error
 * text.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.util.xml.AbstractSAXDriver;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class PFRAnswerErrorSAXDriver extends AbstractSAXDriver implements PFRTags {

    private final String error;

    public PFRAnswerErrorSAXDriver(final String error) {
        this.error = error;
    }

    protected void generateDocument() throws SAXException {
        final Attributes attrs = new AttributesImpl();

        getContentHandler().startElement("", "ошибка", "ошибка", attrs);

        getContentHandler().startElement("", "описание", "описание", attrs);
        // The error must be non-null, or toCharArray throws NullPointerException.
        getContentHandler().characters(error.toCharArray(), 0, error.toCharArray().length);
        getContentHandler().endElement("", "описание", "описание");

        getContentHandler().endElement("", "ошибка", "ошибка");
    }

}
