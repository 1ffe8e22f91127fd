/*
 * Reads the registration XML by extending PFRAnswerDocReader. Every callback first forwards to the
 * superclass. From the "субъект" element it takes the subject id and name, splitting each at the
 * first "~". It also gathers one CertPropertyObject per "сертификат" element. Tags are matched
 * regardless of case.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.util.CertPropertyObject;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PFRCardRecordSAXReader extends PFRAnswerDocReader
{
    private String subjectId;

    private String subjectSOSName;
    
    private String subjectName;
    
    private String subjectMail;

    private boolean isTagCert;
    
    private ArrayList certList;
    
    private StringBuffer certStr;
    
    private String signLeavel;
    
    private String isActiv;
    
    public PFRCardRecordSAXReader()
    {
        certList = new ArrayList();
        // Stays null when the subject id carries no "~", as does subjectMail when the name has
        // none.
        subjectSOSName = null;
        isTagCert = false;
    }
    
    public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException
    {
        String tagname = qName.toLowerCase();
        super.startElement(namespaceURI, lName, qName, attrs);
        if("субъект".equalsIgnoreCase(tagname))
        {
            subjectId = attrs.getValue("идентификаторСубъекта");
            if(subjectId!=null && subjectId.indexOf("~")!=-1)
            {
                // Splits at the first "~": an id such as "007-045-001234~ABC" gives subjectId
                // "007-045-001234" and subjectSOSName "ABC"; any further "~" stays in the suffix.
                subjectSOSName = subjectId.substring(subjectId.indexOf("~")+1);
                subjectId = subjectId.substring(0,subjectId.indexOf("~"));
            }
            subjectName = attrs.getValue("имя");
            if(subjectName!=null && subjectName.indexOf("~")!=-1)
            {
                subjectMail = subjectName.substring(subjectName.indexOf("~")+1);
                subjectName = subjectName.substring(0,subjectName.indexOf("~"));
            }
        }
        if("списокСертификатов".equalsIgnoreCase(tagname))
             signLeavel = attrs.getValue("типПодписанта");
        if("сертификат".equalsIgnoreCase(tagname)){
             // A fresh buffer per certificate, because SAX may deliver one element's text in
             // several characters calls.
             certStr = new StringBuffer();
             isTagCert = true;
             isActiv = attrs.getValue("активный");
        }
            
    }
    
    @Override
    public void endElement(String namespaceURI, String lName, String qName) throws SAXException
    {
         String tagname = qName.toLowerCase();
         super.endElement(namespaceURI, lName, qName);
         // Builds the certificate record from the buffered text and the "активный" and signer-type
         // values seen at its start tag. Clearing isTagCert then stops later text from being
         // appended.
         if("сертификат".equalsIgnoreCase(tagname)){
        	 CertPropertyObject certProperty = new CertPropertyObject();
        	 certProperty.setCertBase64(certStr.toString());
        	 certProperty.setCertActiv(isActiv);
        	 certProperty.setSignLeavel(signLeavel);
             certList.add(certProperty);
             isTagCert = false;
         }
    }

    
    @Override
    public void characters(char[] data, int start, int length) throws SAXException
    {
        super.characters(data, start, length);
        if(isTagCert){
        	// Text is collected only between a "сертификат" start and end tag; all other text is
        	// left to the superclass.
        	certStr.append(new String(data,start,length));
        }
    }
    
    public String getSubjectId()
    {
        return subjectId;
    }
    
    public String getSubjectSOSName()
    {
        return subjectSOSName;
    }
    
    public String getSubjectName()
    {
        return subjectName;
    }
    
    public String getSubjectMail()
    {
        return subjectMail;
    }
    
    /**
	 * @return the certList
	 */
	public List getCertList() {
		return certList;
	}
}
