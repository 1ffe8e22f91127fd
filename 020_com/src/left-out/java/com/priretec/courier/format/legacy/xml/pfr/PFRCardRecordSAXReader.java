/*
 * Collects subject and certificate data from a card record as SAX events arrive, after passing
 * each event to the parent reader first. A субъект element sets the provider or subscriber ID
 * according to its type attribute, and sets the name, which is split into name and mail at a
 * tilde. A списокСертификатов element sets the sign level. Each сертификат element's text is
 * buffered and, at its end tag, stored in certList together with the current sign level and active
 * flag.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.util.CertPropertyObject;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a subject card record: the subject attributes and its list of certificates.
 */

public class PFRCardRecordSAXReader extends PFRAnswerDocReader {

  private String subjectId;
  private String subjectName;
  private String subjectMail;
  private boolean isTagCert = false;
  private ArrayList certList = new ArrayList();
  private String signLeavel;
  private String isActiv;
  private StringBuffer certStr;
  private final static String SED_ABONENT = "АбонентСЭД";
  private final static String PROVIDER = "Провайдер";
  private String providerId;

  public PFRCardRecordSAXReader() {
  }

  public void startElement(String uri, String localName, String name,
                           Attributes attributes) throws SAXException {
    String lName = name.toLowerCase();
    super.startElement(uri, localName, name, attributes);

    if ("субъект".equalsIgnoreCase(lName)) {
        if (PROVIDER.equalsIgnoreCase(attributes.getValue("типСубъекта")))
            providerId = attributes.getValue("идентификаторСубъекта");
        if (SED_ABONENT.equalsIgnoreCase(attributes.getValue("типСубъекта")))
            subjectId = attributes.getValue("идентификаторСубъекта");
        subjectName = attributes.getValue("имя");
        // Mail is cleared for each subject so a value from an earlier subject does not carry over.
        // "Alpha~beta" splits into name "Alpha" and mail "beta", while a tilde at index 0 leaves
        // the name whole because indexOf must be above 0.
        subjectMail = null;
        //отделим мыло от Ф.И.О.
        if (subjectName != null && subjectName.indexOf("~") > 0) {
            subjectMail = subjectName.substring(subjectName.indexOf("~") + 1);
            subjectName = subjectName.substring(0, subjectName.indexOf("~"));
        }
    }
    if ("списокСертификатов".equalsIgnoreCase(lName)) {
        signLeavel = attributes.getValue("типПодписанта");
        
    }

    if ("сертификат".equalsIgnoreCase(lName)) {
    	// A fresh buffer per certificate, since SAX may deliver one element's text across several
    	// characters calls.
    	certStr = new StringBuffer();
    	isTagCert = true;
        isActiv = attributes.getValue("активный");
    }
  }

  public void endElement(String uri, String localName, String name) throws SAXException {
    String lName = name.toLowerCase();
    super.endElement(uri, localName, name);
    if ("сертификат".equalsIgnoreCase(lName)) {
    	// Combines the buffered text with the sign level from the enclosing list element and the
    	// active flag read at the start tag.
    	CertPropertyObject certPO = new CertPropertyObject();
    	certPO.setCertBase64(certStr.toString());
    	certPO.setCertActiv(isActiv);
    	certPO.setSignLeavel(signLeavel);
    	certList.add(certPO);
        isTagCert = false;
    }

  }

  public void characters(char[] ch, int start, int length) throws SAXException {
      super.characters( ch,  start,  length);
      // Text is appended only between a сертификат start and its end, so whitespace between other
      // elements is not captured.
      if (isTagCert) {
    	  certStr.append(new String(ch, start, length));
      }
  }

  public String getSubjectId() {
    return subjectId;
  }

  public String getSubjectName() {
    return subjectName;
  }

  public String getSubjectMail() {
    return subjectMail;
  }

  public List getCertList() {
    return certList;
  }

  public String getProviderId() {
    return providerId;
  }

  /**
   * True whenever no АбонентСЭД subject was seen, even if no Провайдер subject was seen either.
   */
  public boolean isProvider() {
    return subjectId == null;
  }

}
