/*
 * Loads the checks document-grouping XML into xroot. The path comes from the ChecksDocGroupDesc
 * setting and defaults to Config/checksdocgrouping.xml. A missing file or a SAX parse error
 * returns quietly, leaving xroot as it was.
 */
package com.priretec.courier.doc;

import com.priretec.util.ConfigProp;
import com.priretec.util.xml.DOMTools;

import java.io.File;

import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

public class ChecksDocGroupParser extends DocGroupParser {

  public ChecksDocGroupParser() throws Exception {
    super();
  }

  protected void initComponents() throws Exception {
    ConfigProp prop = ConfigProp.getDefaultConfig();
    File docgrpdesc = new File(
        prop.getProperty("ChecksDocGroupDesc","Config/checksdocgrouping.xml")
    );
    if (!docgrpdesc.exists()) {
      return;
    }
    try {
      Document xdoc = DOMTools.createDocument(false, docgrpdesc);
      xroot = xdoc.getDocumentElement();
    }
    catch (SAXParseException e) {
      return;
    }
  }
}
