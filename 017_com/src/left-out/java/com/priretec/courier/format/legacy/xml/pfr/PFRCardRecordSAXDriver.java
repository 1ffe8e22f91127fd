/*
 * Emits a "регистрационнаяИнформация" XML document as SAX events built from a DocContent. The
 * constructor calls getCerts once. That reads key ids from the "signs" and "cryptoClient" tables
 * and keeps those certificates from the default MS certificate store that match the "signs" keys.
 * generateDocument then writes the current time and one "субъект" element whose attributes come
 * from document fields. Inside it goes one "списокСертификатов" block per kept certificate. The
 * subject id and name join parts with "~", and PFRCardRecordSAXReader splits them apart again.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.util.CertPropertyObject;
import com.priretec.crypto.jca.provider.mscapi.GetIDFromMSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;

import sun.misc.BASE64Encoder;

public class PFRCardRecordSAXDriver extends AbstractSAXDriver implements PFRTags{
	private DocContent docContent;
    /**
     * Fixed value written as the "типСубъекта" attribute of the subject element.
     */
    String subjectType = "АбонентСЭД";
    /**
     * Filled once in the constructor, so store contents that change later are not reflected in
     * generated documents.
     */
    private List certs;
	
	public PFRCardRecordSAXDriver(DocContent docContent) throws Exception {
		this.docContent = docContent;
		certs = getCerts();
	}
	
	/**
	 * Builds the list of CertPropertyObject for certificates whose id is a key in the "signs"
	 * table. Each carries its base64 encoding, the row's SignLevel, and an active flag when the id
	 * also appears in "cryptoClient".
	 */
	private List getCerts() throws Exception{
	    List certList = new ArrayList();
	    Map signKeyRefList = new HashMap();
	    List cryptoKeyRefList = new ArrayList();
	    
	    IDocTable cryptoClient = docContent.getTable("cryptoClient");
	    
	    for (Iterator iterator = cryptoClient.getRows(); iterator.hasNext();){
    		ITableRow tRow = (ITableRow) iterator.next();
    		cryptoKeyRefList.add(tRow.getValue("CryptoKey").toString());
    	}
	    
	    IDocTable signs = docContent.getTable("signs");
	    for (Iterator iterator1 = signs.getRows(); iterator1.hasNext();){
	    	ITableRow row = (ITableRow) iterator1.next();
	    	// Maps SignKey to SignLevel; if the same SignKey appears twice, the later row's level
	    	// wins.
	    	signKeyRefList.put(row.getValue("SignKey").toString(),row.getValue("SignLevel").toString());
	    }
	    
	    BASE64Encoder encoder = new BASE64Encoder();
	    MSCertificateStore courierStore = MSCertificateStore.openDefaultStore();
	    
	    List courierCertList = courierStore.getCertificateList();
	    courierStore.close();
	    MSCertificate cert;
	    for(Iterator it = courierCertList.iterator(); it.hasNext();){
	        cert = (MSCertificate)it.next();
	        CertPropertyObject certProperty = new CertPropertyObject();
	        // The id from GetIDFromMSCertificate.get decides membership; store certificates with
	        // no matching SignKey are skipped entirely.
	        if(signKeyRefList.containsKey(GetIDFromMSCertificate.get(cert))) {
	        	certProperty.setCertBase64(encoder.encode(cert.getJCACertificate().getEncoded()));
	        	certProperty.setSignLeavel((String)signKeyRefList.get(GetIDFromMSCertificate.get(cert)));
	        	// setCertActiv is called only for ids present in the "cryptoClient" table; for
	        	// other certificates it is left unset.
	        	if (cryptoKeyRefList.contains(GetIDFromMSCertificate.get(cert))) 
	        		certProperty.setCertActiv("true");
	         
	        	certList.add(certProperty);
	        } 
	    }
	    
	    // Compares counts only: for example, two SignKey entries with just one matching
	    // certificate in the store gives 1 < 2 and the constructor fails.
	    if (certList.size() < signKeyRefList.size()) {
	    	throw new Exception("Отсутствует один из сертификатов страхователя");
	    }
	    return certList;
	}
	
	@Override
	protected void generateDocument() throws SAXException {
		
		Attributes attrs = new AttributesImpl();
		//Шапка документа
		getContentHandler().startElement("", "регистрационнаяИнформация", "регистрационнаяИнформация", attrs);
		getContentHandler().startElement("", "датаВремяФормирования", "датаВремяФормирования", attrs);
		//Дата формирования
			Date date = new Date();
			// The timestamp is taken when generateDocument runs, not when the driver was
			// constructed.
			String data = PensUtil.ATTR_DATE_TIME_XML.format(date);
			getContentHandler().characters(data.toCharArray(),0, data.toCharArray().length);
		getContentHandler().endElement("", "датаВремяФормирования", "датаВремяФормирования");
		getContentHandler().startElement("", "списокСубъектов", "списокСубъектов", attrs);
			//СУБЪЕКТ
			getContentHandler().startElement("", "субъект", "субъект", getSubjectAttrib());
			//Сертификаты страхователя
			for (Iterator iterator = certs.iterator(); iterator.hasNext();) {
				CertPropertyObject certProperty = (CertPropertyObject)iterator.next();
				// Each certificate gets its own "списокСертификатов" wrapper, whose
				// "типПодписанта" attribute carries that certificate's SignLevel.
				getContentHandler().startElement("","списокСертификатов","списокСертификатов",getSignType(certProperty.getSignLeavel()));
				getContentHandler().startElement("", "сертификат", "сертификат", getCertActiv(certProperty.getCertActiv()));
					getContentHandler().characters(certProperty.getCertBase64().toCharArray(),0, certProperty.getCertBase64().toCharArray().length);
				getContentHandler().endElement("", "сертификат", "сертификат");
				getContentHandler().endElement("","списокСертификатов","списокСертификатов");
			} 
		//конец СУБЪЕКТ
		getContentHandler().endElement("", "субъект", "субъект");
		getContentHandler().endElement("", "списокСубъектов", "списокСубъектов");
		
		getContentHandler().endElement("", "регистрационнаяИнформация", "регистрационнаяИнформация");
		
	}

	  private Attributes getCertActiv(String isActiv) {
      AttributesImpl attrs =  new AttributesImpl();
      // The value is passed through unchanged, whatever getCertActiv returned for the certificate.
      attrs.addAttribute("", "активный" , "активный",
                       "CDATA", isActiv);
      return attrs;
    }
	  
	/**
	 * Формирование атрибутов тега субъекта
	 * */
	public Attributes getSubjectAttrib() {
		AttributesImpl attrs =  new AttributesImpl();
		attrs.addAttribute("", "идентификаторСубъекта" , "идентификаторСубъекта",
                          "CDATA", getSubjectID());
		attrs.addAttribute("", "типСубъекта" , "типСубъекта",
                          "CDATA", subjectType);
		attrs.addAttribute("", "имя", "имя",
                "CDATA", getSubjectName());

		return attrs;
	}

	/**
	 * Joins REGION_S, RAYON_S and REGNUM_S with "-", padded with '0' by StringTools.padLeft to
	 * widths 3, 3 and 6. It then tries to append "~" plus an SOS system name.
	 */
	public String getSubjectID() {
      StringBuffer systemNameCorrespondent = new StringBuffer();      
      systemNameCorrespondent.append(StringTools.padLeft(docContent.getField("REGION_S").getValue(), 3, '0'));
      systemNameCorrespondent.append("-");
      systemNameCorrespondent.append(StringTools.padLeft(docContent.getField("RAYON_S").getValue(), 3, '0'));
      systemNameCorrespondent.append("-");
      systemNameCorrespondent.append(StringTools.padLeft(docContent.getField("REGNUM_S").getValue(), 6, '0'));
      // Any exception in the lookup is swallowed, and the id is returned without the "~" suffix.
      try{
          // Two lookups: SOS_ID from qref_OrgPFR by the organisation's DB id, then SystemName from
          // qref_SOS by that SOS_ID. A null at either step skips the suffix.
          String sosNameId = PensUtil.getDataFromDB(DBMS.getSystemDBMS(), "qref_OrgPFR", "SOS_ID", "ORG_ID", String.valueOf(Org.getOrgBySystemName(systemNameCorrespondent.toString()).getDBID()), false);
          if(sosNameId!=null){    
              String sosName = PensUtil.getDataFromDB(DBMS.getSystemDBMS(), "qref_SOS", "SystemName", "ID", sosNameId, false);
              if(sosName!=null)
                  systemNameCorrespondent.append("~").append(sosName);
          }
      }
      catch (Exception e) {
          
      }
	  return systemNameCorrespondent.toString();
	}
	
	public String getSubjectName() {
	  StringBuffer sb = new StringBuffer();
      // NAME_S and ASP joined by "~"; the reader stores the part after "~" as subjectMail.
      sb.append(docContent.getField("NAME_S").getValue()).append("~").append(docContent.getField("ASP").getValue());    
	  return sb.toString();
	}
	/**
	 * Возвращает атрибуты с типом подписанта
	 */
	  public  Attributes getSignType(String value) {
	    AttributesImpl attrs =  new AttributesImpl();
	    attrs.addAttribute("", "типПодписанта" , "типПодписанта",
	                      "CDATA", value);
	    return attrs;
	  }

}
