/*
 * SAX handler that collects the text of three elements while a document is parsed: each
 * "идентификаторДокумента" value is appended to a list, the last "отчетПредставлен" value becomes
 * a boolean, and the last "причинаОтказа" value is kept as a string. startElement raises one flag
 * per tag and clears the shared buffer, characters appends only while a flag is up, and endElement
 * copies the buffer out and lowers the flag. Read the getters only after parsing finishes.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PFRAnswerDocReader extends DefaultHandler implements PFRTags {

    /**
     * Keeps every identifier in document order, duplicates included.
     */
    private final List<String> idFiles;
    private boolean isId = false;
    private boolean isReportPredstTag = false;
    private boolean isPrichOtkazTag = false;
    /**
     * Starts as true, so a document without "отчетПредставлен" reads as true.
     */
    private boolean isReportPredst = true;
    private String prichOtkaz = null;
    /**
     * One buffer is shared by all three tags, so the text of a tag nested inside another resets
     * the outer tag's text.
     */
    private final StringBuffer text = new StringBuffer();

    public PFRAnswerDocReader() {
        idFiles = new ArrayList<String>();
    }

    /**
     * This method only raises a flag; characters collects the text and endElement reads it and
     * clears that flag.
     */
    public void startElement(final String uri, final String localName, final String name, final Attributes attrs) throws SAXException {
        final String elementName = name.toLowerCase();
        if ("идентификаторДокумента".equalsIgnoreCase(elementName)) {
            isId = true;
            text.setLength(0);
        }
        if ("отчетПредставлен".equalsIgnoreCase(elementName)) {
            isReportPredstTag = true;
            text.setLength(0);
        }
        if ("причинаОтказа".equalsIgnoreCase(elementName)) {
            isPrichOtkazTag = true;
            text.setLength(0);
        }
    }

    /**
     * The value is collected from all characters calls between the matching start and end tags.
     */
    public void characters(final char buf[], final int offset, final int len)
            throws SAXException {
        if (isId || isReportPredstTag || isPrichOtkazTag) {
            text.append(buf, offset, len);
        }
    }

    public void endElement(final String uri, final String localName, final String name) throws SAXException {
        final String elementName = name.toLowerCase();
        // Refers to the same buffer as text; nothing is copied.
        final StringBuffer id = text;
        if (isId && "идентификаторДокумента".equalsIgnoreCase(elementName)) {
            idFiles.add(id.toString());
            isId = false;
        }
        if (isReportPredstTag && "отчетПредставлен".equalsIgnoreCase(elementName)) {
            // Case is ignored, so "TRUE" gives true; any other text, including empty text, gives
            // false.
            isReportPredst = id.toString().equalsIgnoreCase("true");
            isReportPredstTag = false;
        }
        if (isPrichOtkazTag && "причинаОтказа".equalsIgnoreCase(elementName)) {
            prichOtkaz = id.toString();
            isPrichOtkazTag = false;
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<String> getIdFiles() {
        return idFiles;
    }

    public String getPrichOtkaz() {
        return prichOtkaz;
    }

    public boolean isReportPredst() {
        return isReportPredst;
    }

}
