/*
 * Reads a registration information XML and collects its subjects and certificates, on top of the
 * parsing already done by PFRAnswerDocReader. Each SAX callback hands the event to the superclass
 * first, then updates its own state. Subject attributes choose which identifier field is set.
 * Every сертификат element becomes a CertPropertyObject that takes its signer type from the
 * enclosing list and the most recent subject name. Results are read through the getters after
 * parsing finishes.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.util.CertPropertyObject;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PFRCardRecordSAXReader extends PFRAnswerDocReader {
    
    /**
     * Set only by a subject of type АбонентСЭД; isProvider relies on it staying null otherwise.
     */
    private String subjectId;
    
    private String subjectName;
    
    private String subjectMail;
    
    private boolean isTagCert = false;
    
    /**
     * Grows by one entry at each closing сертификат and is never cleared, so parsing twice with
     * one reader accumulates entries.
     */
    private List<CertPropertyObject> certList = new ArrayList<CertPropertyObject>();
    
    private String signLeavel;
    
    private String isActiv;
    
    private StringBuffer certStr;

    private static final String SED_ABONENT = "АбонентСЭД";
    
    private static final String PROVIDER = "Провайдер";
    
    private static final String PFR = "ОрганПФР";
    
    private String providerId;
    
    private String pfrId;
    
    public void startElement (String uri, String localName, String name, Attributes attrs) throws SAXException {
        String elementName = name.toLowerCase();
        super.startElement(uri, localName, name, attrs);
        
        if ("субъект".equalsIgnoreCase(elementName)) {
            if (PROVIDER.equalsIgnoreCase(attrs.getValue("типСубъекта"))) {
                providerId = attrs.getValue("идентификаторСубъекта");
            }
            if (SED_ABONENT.equalsIgnoreCase(attrs.getValue("типСубъекта"))) {
                subjectId = attrs.getValue("идентификаторСубъекта");
            }
            if (PFR.equalsIgnoreCase(attrs.getValue("типСубъекта"))) {
                pfrId = attrs.getValue("идентификаторСубъекта");
            }
            // Overwritten by every subject, so with several subjects the getter returns the last
            // one's name.
            subjectName = attrs.getValue("имя");
            // Split only when "~" is past the first character. For "Org~box" the name is "Org" and
            // the mail is "box"; for "~box" the name stays whole and the mail is unchanged.
            if (subjectName != null && subjectName.indexOf("~") > 0) {
                subjectMail = subjectName.substring(subjectName.indexOf("~") + 1);
                subjectName = subjectName.substring(0, subjectName.indexOf("~"));
            }
        }
        
        if ("списокСертификатов".equalsIgnoreCase(elementName)) {
            // Kept until the next list element, so every certificate inside this list gets this
            // signer type.
            signLeavel = attrs.getValue("типПодписанта");
        }
        
        if ("сертификат".equalsIgnoreCase(elementName)) {
            // A new buffer per certificate keeps Base64 text from different certificates apart.
            certStr = new StringBuffer();
            isTagCert = true;
            isActiv = attrs.getValue("активный");
        }
    }
    
    public void endElement(String uri, String localName, String name) throws SAXException {
        String elementName = name.toLowerCase();
        super.endElement(uri, localName, name);
        
        // The certificate takes whatever subject name was current at its closing tag.
        if ("сертификат".equalsIgnoreCase(elementName)) {
            CertPropertyObject certProperty = new CertPropertyObject();
            certProperty.setCertBase64(certStr.toString());
            certProperty.setCertActiv(isActiv);
            certProperty.setSignLeavel(signLeavel);
            certProperty.setName(subjectName);
            certList.add(certProperty);
            isTagCert = false;
        }

    }

    public void characters(char[] buf, int offset, int len) throws SAXException {
        super.characters(buf, offset, len);
        
        if (isTagCert) {
            // Chunks are appended because SAX may split one certificate's Base64 text across
            // several calls.
            certStr.append(new String(buf, offset, len));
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

    public List<CertPropertyObject> getCertList() {
        // Returns the live list, so changes made by the caller affect this reader.
        return certList;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getPfrId() {
        return pfrId;
    }

    /**
     * True whenever no АбонентСЭД subject was seen, including a document with no subjects at all.
     */
    public boolean isProvider() {
        if (subjectId == null) {
            return true;
        } else {
            return false;
        }
    }
    

}
