/*
 * Emits a registration-info XML document as SAX events for one subject and its certificates. The
 * constructor that takes a DocContent calls getCerts, which matches the document's signs and
 * cryptoClient tables against certificates in the default Windows certificate store and stores the
 * result in certs. generateDocument then walks certs and writes each certificate as Base64 text.
 * The subject's ID, type and name come from DocContent fields. For non-cscp transport the name is
 * written as name, tilde, ASP, and PFRCardRecordSAXReader splits that value apart again at the
 * tilde.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.util.CertPropertyObject;
import com.priretec.crypto.jca.provider.mscapi.GetIDFromMSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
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

public class PFRCardRecordSAXDriver extends AbstractSAXDriver implements PFRTags {

    private DocContent docContent ;
    /**
     * Written as the subject type attribute; it is public, so a caller can change it before
     * generateDocument runs.
     */
    public String subjectType = "АбонентСЭД";
    /**
     * Raw list of CertPropertyObject filled by getCerts; generateDocument iterates it, so it must
     * be set before generation, and the no-argument constructor does not set it.
     */
    public List certs;

    public PFRCardRecordSAXDriver() throws Exception{

    }

    /**
     * Certificates are loaded eagerly here, so a missing certificate or a store error surfaces as
     * an exception from construction.
     */
    public PFRCardRecordSAXDriver(DocContent docContent) throws Exception{
        this.docContent = docContent;
        this.certs = getCerts();
    }

    /**
     * Keeps only those store certificates whose ID, as returned by GetIDFromMSCertificate.get, is
     * a key of the signs table. Each match carries its DER encoding in Base64 and its sign level.
     * It is marked active only if the same ID is also listed in cryptoClient.
     */
    public List getCerts() throws Exception{


             ArrayList certs = new ArrayList();
             // Maps SignKey to SignLevel; if two rows share a SignKey, the later row's level wins
             // and the key counts only once in the check below.
             Map signs = new HashMap();
             List cryptoKeys = new ArrayList();

             IDocTable cryptoClient = docContent.getTable("cryptoClient");
             Iterator iterRows = cryptoClient.getRows();
             while (iterRows.hasNext()) {
                    ITableRow row = (ITableRow) iterRows.next();
                    cryptoKeys.add(row.getValue("CryptoKey").toString());
             }

             IDocTable signsTable = docContent.getTable("signs");
             Iterator signsIter = signsTable.getRows();
             while (signsIter.hasNext()) {
                    ITableRow row = (ITableRow) signsIter.next();
                    signs.put(row
                                        .getValue("SignKey").toString(),
                                    row.getValue("SignLevel").toString());
             }

             BASE64Encoder serv = new BASE64Encoder();
             MSCertificateStore m_Store = MSCertificateStore
                            .openDefaultStore();
             List list = m_Store.getCertificateList();
             m_Store.close();
             Iterator iter = list.iterator();
             MSCertificate cert;
             while (iter.hasNext()) {
                    cert = (MSCertificate) iter.next();
                    CertPropertyObject cU = new CertPropertyObject();
                    if (signs
                                    .containsKey(GetIDFromMSCertificate
                                                    .get(cert))) {
                           // The JCA certificate's encoded bytes, Base64-encoded, become the text
                           // of the certificate element in generateDocument.
                           cU.setCertBase64(serv.encode(cert
                                            .getJCACertificate().getEncoded()));
                           cU.setSignLeavel((String)signs
                                            .get(GetIDFromMSCertificate
                                                            .get(cert)));
                           // Certificates without a cryptoClient entry never get setCertActiv
                           // called, so only listed keys are flagged "true".
                           if (cryptoKeys
                                           .contains(GetIDFromMSCertificate
                                                           .get(cert))) {
                                  cU.setCertActiv("true");
                           }
                           certs.add(cU);
                    }
             }
             // Compares the match count with the number of distinct sign keys: with sign keys A
             // and B and only A present in the store, 1 < 2 and the exception reports a missing
             // insurer certificate.
             if (certs.size() < signs.size()) {
                    throw new Exception(
                                    "Отсутствует один из сертификатов страхователя");
             }

           return certs;
    }

    /**
     * The root element holds the generation timestamp, then a subject list with a single субъект.
     * That субъект contains one списокСертификатов per entry in certs, each wrapping one
     * сертификат. Start and end calls are paired in reverse order so the emitted tree nests
     * properly.
     */
    protected void generateDocument() throws SAXException {

        Attributes emptyAttrib = new AttributesImpl();

        getContentHandler().startElement("",
                "регистрационнаяИнформация",
                "регистрационнаяИнформация",
                emptyAttrib);

        getContentHandler().startElement("",
            "датаВремяФормирования",
            "датаВремяФормирования",
            emptyAttrib);

        Date curDate = new Date();
        // Timestamp of the moment of generation, formatted with PensUtil.ATTR_DATE_TIME_XML.
        String _dateTime = PensUtil.ATTR_DATE_TIME_XML.format(curDate);
        getContentHandler().characters(_dateTime.toCharArray(), 0, _dateTime.toCharArray().length);

        getContentHandler().endElement("",
            "датаВремяФормирования",
            "датаВремяФормирования");
        
       //Segment of Subjects
        getContentHandler().startElement("",
            "списокСубъектов",
            "списокСубъектов",
            emptyAttrib);

        getContentHandler().startElement("", "субъект", "субъект",
            getSubjectAttrib());

        Iterator iter = certs.iterator();
        while (iter.hasNext()) {
            CertPropertyObject certPro = (CertPropertyObject) iter.next();

            // The sign level is an attribute of this wrapper, so each certificate gets its own
            // list element rather than sharing one.
            getContentHandler().startElement("", "списокСертификатов", "списокСертификатов",
                    getSignType(certPro.getSignLeavel()));


            getContentHandler().startElement("", "сертификат", "сертификат",
                getCertActiv(certPro.getCertActiv()));

            getContentHandler().characters(certPro.getCertBase64().toCharArray(), 0,
                    certPro.getCertBase64().toCharArray().length);

            getContentHandler().endElement("", "сертификат", "сертификат");

            getContentHandler().endElement("", "списокСертификатов", "списокСертификатов");
        }

        getContentHandler().endElement("", "субъект", "субъект");

        getContentHandler().endElement("", "списокСубъектов", "списокСубъектов");
        
        getContentHandler().endElement("",
            "регистрационнаяИнформация",
            "регистрационнаяИнформация");
    }

	public Attributes getCertActiv(String isActiv) {
		AttributesImpl a = new AttributesImpl();
        a.addAttribute("","активный", "активный", "CDATA", isActiv);
        return a;
	}

    public Attributes getSubjectAttrib() {
        AttributesImpl subjAttrib = new AttributesImpl();
        subjAttrib.addAttribute("", "идентификаторСубъекта", "идентификаторСубъекта",
            "CDATA", getSubjectID());
        subjAttrib.addAttribute("", "типСубъекта", "типСубъекта",
            "CDATA", subjectType);
        subjAttrib.addAttribute("", "имя", "имя",
            "CDATA", getSubjectName());
        return subjAttrib;
    }

    /**
     * Builds the subject ID from REGION_S, RAYON_S and REGNUM_S. Each value goes through
     * StringTools.padLeft with fill '0' and widths 3, 3 and 6, and the three parts are joined with
     * hyphens.
     */
    public String getSubjectID() {
        StringBuffer systemNameCorrespondent = new StringBuffer();
        systemNameCorrespondent.append(StringTools.padLeft(docContent.getField("REGION_S").getValue(), 3, '0'));
        systemNameCorrespondent.append("-");
        systemNameCorrespondent.append(StringTools.padLeft(docContent.getField("RAYON_S").getValue(), 3, '0'));
        systemNameCorrespondent.append("-");
        systemNameCorrespondent.append(StringTools.padLeft(docContent.getField("REGNUM_S").getValue(), 6, '0'));
        return systemNameCorrespondent.toString();
    }

    /**
     * For transport_type "cscp" (any case) the name is NAME_S alone. Otherwise it is NAME_S, a
     * tilde, then ASP, e.g. NAME_S "Alpha" and ASP "beta" give "Alpha~beta", which the reader
     * splits at the first tilde.
     */
    public String getSubjectName() {
        StringBuffer fio = new StringBuffer();
        	if (docContent.getField("transport_type").getValue().equalsIgnoreCase("cscp"))
                fio.append(docContent.getField("NAME_S").getValue());
            else
            	fio.append(docContent.getField("NAME_S").getValue())
            	.append("~").append(docContent.getField("ASP").getValue());

        return fio.toString();
    }

    public Attributes getSignType(String value) {
    		AttributesImpl a = new AttributesImpl();
            a.addAttribute("", "типПодписанта", "типПодписанта", "CDATA", value);
            return a;
    }
}
