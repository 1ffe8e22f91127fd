/*
 * Builds the registration information XML for a PFR subscriber as SAX events, using data from a
 * DocContent and certificates from the default Windows certificate store. The constructor reads
 * the signs and cryptoClient tables, keeps only the store certificates referenced there, and
 * caches them in certs. generateDocument then writes a single subject whose identifier and name
 * come from document fields, followed by one certificate list entry per cached certificate.
 * PFRCardRecordSAXReader reads this same element layout back.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.util.CertPropertyObject;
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

import ru.priretec.core.conv.Base64;
import ru.priretec.pens.PensUtil;

public class PFRCardRecordSAXDriver extends AbstractSAXDriver implements PFRTags {

    private DocContent docContent;

    /**
     * Written as the типСубъекта attribute. Because it is public, a caller can change it before
     * generating.
     */
    public String subjectType = "АбонентСЭД";

    /**
     * Holds CertPropertyObject items. generateDocument iterates it, so it must be non-null first,
     * and the no-argument constructor leaves it null.
     */
    public List certs;

    public PFRCardRecordSAXDriver() throws Exception {
    }

    /**
     * Агент для заполнения <code>PFRCardRecord</code>
     * @param docContent Контекст документа
     * @throws Exception если в хранилище нет одного из сертификатов, указанных в документе
     */
    public PFRCardRecordSAXDriver(DocContent docContent) throws Exception {
        this.docContent = docContent;
        // Certificates are resolved once, here, so a missing certificate fails construction rather
        // than generation.
        certs = getCerts();
    }

    public List getCerts() throws Exception {

        List certList = new ArrayList();
        // Maps certificate ID to signer level. If two sign rows share a SignKey, the later row's
        // level replaces the earlier one.
        Map signKeyRefList = new HashMap();
        // IDs listed here mark a certificate as active.
        List cryptoKeyRefList = new ArrayList();

        IDocTable cryptoClient = docContent.getTable("cryptoClient");
        Iterator iterator = cryptoClient.getRows();
        while (iterator.hasNext()) {
            ITableRow row = (ITableRow) iterator.next();
            cryptoKeyRefList.add(row.getValue("CryptoKey").toString());
        }

        IDocTable signs = docContent.getTable("signs");
        Iterator iterator1 = signs.getRows();
        while (iterator1.hasNext()) {
            ITableRow row = (ITableRow) iterator1.next();
            signKeyRefList.put(row.getValue("SignKey").toString(), row.getValue("SignLevel").toString());
        }

        // Берём список сертификатов из Courier
        MSCertificateStore courierStore = MSCertificateStore.openDefaultStore();
        List courierCertList = courierStore.getCertificateList();
        // The store is closed as soon as the list is copied out; the MSCertificate objects are
        // used after closing.
        courierStore.close();
        for (Iterator i = courierCertList.iterator(); i.hasNext();) {
            MSCertificate cert = (MSCertificate) i.next();
            CertPropertyObject certProperty = new CertPropertyObject();
            // берём только те, на которые есть ссылка в документе
            if (signKeyRefList.containsKey(cert.getID())) {
                // The JCA encoded form, Base64 encoded, becomes the text of the сертификат
                // element.
                certProperty.setCertBase64(Base64.encode(cert.getJCACertificate().getEncoded()));
                certProperty.setSignLeavel((String)signKeyRefList.get(cert.getID()));
                // A certificate that is only in signs, not in cryptoClient, keeps an unset active
                // flag.
                if (cryptoKeyRefList.contains(cert.getID())) {
                    certProperty.setCertActiv("true");
                }
                certList.add(certProperty);
            }
        }
        
        // Compares matches with distinct SignKey values. For example, three referenced keys but
        // only two found in the store throws, naming no particular certificate.
        if (certList.size() < signKeyRefList.size()) {
            throw new Exception("Отсутствует один из сертификатов страхователя");
        }
        return certList;
    }

    /**
     * Emits elements in strict nesting order. Each start has a matching end in reverse order,
     * which the receiving ContentHandler needs to build a well-formed tree.
     */
    protected void generateDocument() throws SAXException {

        Attributes docEmptyAttribute = new AttributesImpl();

        getContentHandler().startElement("",
                "регистрационнаяИнформация",
                "регистрационнаяИнформация",
                docEmptyAttribute);

        // ДатаВремяФормирования
        getContentHandler().startElement("",
                "датаВремяФормирования",
                "датаВремяФормирования",
                docEmptyAttribute);
        Date date = new Date();
        // The formation timestamp is the moment of generation, formatted with the pension
        // utility's XML date-time pattern.
        String dateString = PensUtil.ATTR_DATE_TIME_XML.format(date);
        getContentHandler().characters(dateString.toCharArray(), 0, dateString.toCharArray().length);
        getContentHandler().endElement("",
                "датаВремяФормирования",
                "датаВремяФормирования");

        // списокСубъектов
        getContentHandler().startElement("",
                "списокСубъектов",
                "списокСубъектов",
                docEmptyAttribute);

        // субъект
        getContentHandler().startElement("",
                "субъект",
                "субъект",
                getSubjectAttrib());

        // списокСертификатов
        for (Iterator i = certs.iterator(); i.hasNext();) {
            CertPropertyObject certProperty = (CertPropertyObject) i.next();
            // Each certificate gets its own списокСертификатов wrapper carrying its signer type,
            // so n certificates produce n wrappers rather than one shared list.
            getContentHandler().startElement("",
                    "списокСертификатов",
                    "списокСертификатов",
                    getSignType(certProperty.getSignLeavel()));

            // сертификат
            getContentHandler().startElement("",
                    "сертификат",
                    "сертификат",
                    getCertActiv(certProperty.getCertActiv()));

            // сам текст сертификата
            getContentHandler().characters(certProperty.getCertBase64().toCharArray(), 0, certProperty.getCertBase64().toCharArray().length);

            getContentHandler().endElement("",
                    "сертификат",
                    "сертификат");

            getContentHandler().endElement("",
                    "списокСертификатов",
                    "списокСертификатов");
        }

        getContentHandler().endElement("",
                "субъект",
                "субъект");

        getContentHandler().endElement("",
                "списокСубъектов",
                "списокСубъектов");

        getContentHandler().endElement("",
                "регистрационнаяИнформация",
                "регистрационнаяИнформация");

    }

    /**
     * Признак активности сертификата
     * @param isActiv значение атрибута "активный"
     * @return атрибуты элемента сертификата
     */
    public Attributes getCertActiv(String isActiv) {
        // The value is passed through unchanged, so a certificate not marked active yields a null
        // attribute value.
        AttributesImpl certActivAttributes = new AttributesImpl();
        certActivAttributes.addAttribute("", "активный", "активный", "CDATA", isActiv);
        return certActivAttributes;
    }

    /**
     * Атрибуты субъекта: идентификатор, тип (<code>subjectType</code>) и имя
     * @return SubjectAttributes аттрибут субъекта
     */
    public Attributes getSubjectAttrib() {
        AttributesImpl subjectAttributes = new AttributesImpl();
        // Attribute order is identifier, type, name. The reader fetches them by name, so the order
        // is not relied on there.
        subjectAttributes.addAttribute("", "идентификаторСубъекта", "идентификаторСубъекта", "CDATA", getSubjectID());
        subjectAttributes.addAttribute("", "типСубъекта", "типСубъекта", "CDATA", subjectType);
        subjectAttributes.addAttribute("", "имя", "имя", "CDATA", getSubjectName());
        return subjectAttributes;
    }

    /**
     * Вычисляет идентификатор субъекта
     * @return идентификатор вида RRR-RRR-NNNNNN
     */
    public String getSubjectID() {

        // Идентификатор формируется по значениям полей
        // <i>REGION_S,
        // RAYON_S </i>и<i> REGNUM_S</i>.
        StringBuffer systemNameCorrespondent = new StringBuffer();
        // Each part is left-padded with '0' to a fixed width. For example, REGION_S "87", RAYON_S
        // "5" and REGNUM_S "1234" give "087-005-001234".
        systemNameCorrespondent.append(StringTools.padLeft(docContent.getField("REGION_S").getValue(), 3, '0')).append("-")
                .append(StringTools.padLeft(docContent.getField("RAYON_S").getValue(), 3, '0')).append("-")
                .append(StringTools.padLeft(docContent.getField("REGNUM_S").getValue(), 6, '0'));

        return systemNameCorrespondent.toString();
    }

    /**
     * Имя субъекта; для транспорта, отличного от cscp, дополняется через "~" значением поля ASP
     * @return String
     */
    public String getSubjectName() {
        StringBuffer sb = new StringBuffer();
        // The comparison ignores case, so "CSCP" also omits the suffix. For any other transport,
        // NAME_S "Org" with ASP "box" gives "Org~box", which the reader splits back at the first
        // "~".
        if (docContent.getField("transport_type").getValue().equalsIgnoreCase("cscp"))
            sb.append(docContent.getField("NAME_S").getValue());
        else
            sb.append(docContent.getField("NAME_S").getValue()).append("~").append(docContent.getField("ASP").getValue());
        return sb.toString();
    }

    /**
     * Тип подписанта
     * @param value значение атрибута "типПодписанта"
     * @return атрибуты элемента списка сертификатов
     */
    public Attributes getSignType(String value) {
        AttributesImpl signTypeAttributes = new AttributesImpl();
        // Reads back as signLeavel in PFRCardRecordSAXReader.
        signTypeAttributes.addAttribute("", "типПодписанта", "типПодписанта", "CDATA", value);
        return signTypeAttributes;
    }

}
