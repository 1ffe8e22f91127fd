/*
 * Fills in the original file name of incoming documents that were already built, while a SAX
 * parser walks a description XML. Text of the document-identifier and file-name elements is
 * buffered only while inside a пачка or приложение element. When that element closes,
 * setFileNameToDoc finds the document with the buffered id and stores the buffered file name on
 * it. Buffers and flags are instance state, so one reader serves one parse at a time.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;

import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PFRDescriptionReader extends DefaultHandler implements PFRTags {
    
    /**
     * Entries are cast to PFRDocumentIn and changed in place, so the caller sees the file names in
     * its own list after parsing.
     */
    private final List documents;
    
    private String tagName = "пачка";
    
    private StringBuffer id = new StringBuffer();
    
    private StringBuffer fileName = new StringBuffer();
    
    private boolean isId = false;
    
    private boolean isFileName = false;
    
    private boolean insideTag = false;
    
    /**
     * Set by an opening приложение and cleared only after its closing tag has been handled, so a
     * match made at that close is flagged as an attachment.
     */
    private boolean isAttachment = false;
    
    public PFRDescriptionReader(List documents) {
        this.documents = documents;
    }
    
    public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
        String elementName = name.toLowerCase();
        
        if ("приложение".equalsIgnoreCase(elementName)) {
            isAttachment = true;
        }

        if ("идентификаторДокумента".equalsIgnoreCase(elementName)) {
            isId = true;
            // A fresh buffer per identifier element keeps text from an earlier element out of this
            // one.
            id = new StringBuffer();
        }
        
        if ("имяФайла".equalsIgnoreCase(elementName)) {
            isFileName = true;
            fileName = new StringBuffer();
        }
        
        if ("пачка".equalsIgnoreCase(elementName) || "приложение".equalsIgnoreCase(elementName)) {
            insideTag = true;
        }
    }
    
    /**
     * Text is appended rather than assigned because SAX may deliver one element's text in several
     * chunks.
     */
    public void characters(char[] buf, int offset, int len) throws SAXException {
        if (!insideTag) {
            return;
        }
        if (isId) {
            id.append(buf, offset, len);
        }
        if (isFileName) {
            fileName.append(buf, offset, len);
        }
    }
    
    public void endElement(String uri, String localName, String name) throws SAXException {
        if ("пачка".equalsIgnoreCase(name) || "приложение".equalsIgnoreCase(name)) {
            // The lookup must run before the buffers are reset on the next lines, or it would
            // search with empty values.
            setFileNameToDoc();
            id = new StringBuffer();
            fileName = new StringBuffer();
            insideTag = false;
            if ("приложение".equalsIgnoreCase(name)) {
                isAttachment = false;
            }
        }

        if ("идентификаторДокумента".equalsIgnoreCase(name)) {
            isId = false;
        }
        
        if ("имяФайла".equalsIgnoreCase(name)) {
            isFileName = false;
        }
    }
    
    /**
     * Only the first document whose id equals the buffered id is updated. If none matches, nothing
     * changes and no error is raised.
     */
    public void setFileNameToDoc() {
        Iterator it = documents.iterator();
        while (it.hasNext()) {
            PFRDocumentIn doc = (PFRDocumentIn) it.next();
            if (doc.getId().equals(id.toString())) {
                doc.setOriginalFileName(fileName.toString());
                if (isAttachment)
                    doc.setAttachment(true);
                break;
            }
        }
    }


}
