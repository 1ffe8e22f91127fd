/*
 * Fills in the original file names of already-known incoming documents from a description section.
 * The text of идентификаторДокумента and имяФайла elements is accumulated while inside a пачка or
 * приложение element. When that container ends, setFileNameToDoc finds the document with the
 * collected ID, sets its file name and, for приложение, marks it as an attachment. Both buffers
 * are then reset so the next container starts empty.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;

import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser for description section for incoming document
 */

public class PFRDescriptionReader extends DefaultHandler implements PFRTags {
  /**
   * Caller-supplied list of PFRDocumentIn whose entries are updated in place; the list itself is
   * never replaced.
   */
  private final List documents;
  private String tagName = "пачка";
  private StringBuffer id = new StringBuffer();
  private StringBuffer fileName = new StringBuffer();
  private boolean isId = false;
  private boolean isFileName = false;
  private boolean insideTag = false;
  private boolean isAttachment = false;

  public PFRDescriptionReader(List lst) {
    documents = lst;
  }

  public void startElement(String uri, String localName, String name,
                           Attributes attributes) throws SAXException {
    String tagName = name.toLowerCase();
    if ("приложение".equalsIgnoreCase(tagName)) {
      isAttachment = true;
    }
    if ("идентификаторДокумента".equalsIgnoreCase(tagName)) {
      isId = true;
    }
    if ("имяФайла".equalsIgnoreCase(tagName)) {
      isFileName = true;
    }
    if ("пачка".equalsIgnoreCase(tagName) || "приложение".equalsIgnoreCase(tagName)) {
      insideTag = true;
    }
  }

  public void characters(char[] ch, int start, int length) throws
      SAXException {
    // Text outside a пачка or приложение is ignored, even inside an ID or file-name element.
    if (insideTag) {
      if (isId) {
        id.append(ch, start, length);
        // The flag stays set until the element ends, so every chunk of the
        // element's text is captured.
      }
      if (isFileName) {
        fileName.append(ch, start, length);
      }
    } else {
      return;

    }
  }

  public void endElement(String uri, String localName, String name) throws
      SAXException {
    if ("идентификаторДокумента".equalsIgnoreCase(name)) {
      isId = false;
    }
    if ("имяФайла".equalsIgnoreCase(name)) {
      isFileName = false;
    }
    if ("пачка".equalsIgnoreCase(name) || "приложение".equalsIgnoreCase(name)) {
      // Must run before the buffers are reset below, since it reads the collected ID and file
      // name.
      setFileNameToDoc();
      id = new StringBuffer();
      fileName = new StringBuffer();
      insideTag = false;
      if ("приложение".equalsIgnoreCase(name)) {
        isAttachment = false;
      }
    }
  }

  /**
   * Only the first document whose ID equals the collected ID is updated; if none matches, nothing
   * changes. The attachment flag is only ever set to true here, never cleared.
   */
  public void setFileNameToDoc() {
    Iterator iter = documents.iterator();
    while (iter.hasNext()) {
      PFRDocumentIn doc = (PFRDocumentIn) iter.next();
      if (!doc.getId().equals(id.toString())) {
        continue;
      }
      doc.setOriginalFileName(fileName.toString());
      if (isAttachment){
          doc.setAttachment(true);
      }
      break;
    }
  }

}
