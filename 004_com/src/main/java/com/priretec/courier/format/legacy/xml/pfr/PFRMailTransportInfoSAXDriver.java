/*
 * Writes the transport information as SAX events: a root element holding the send time, taken when
 * the document is generated, and the recipient certificate as Base64 text. The certificate given
 * to the constructor is encoded only inside generateDocument, so an encoding failure appears as a
 * SAXException during generation rather than at construction.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.util.xml.AbstractSAXDriver;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.core.conv.Base64;
import ru.priretec.pens.PensUtil;

/**
 * Формирование транспортной информации с сертификатом получателя (реализация XML SAX Driver)
 */
public class PFRMailTransportInfoSAXDriver extends AbstractSAXDriver implements PFRTags
{

    /**
     * Recipient certificate; it must be non-null by the time generateDocument runs, because
     * getEncoded is called on it.
     */
    private Certificate cert;

    public PFRMailTransportInfoSAXDriver(Certificate cert)
    {
        this.cert = cert;
    }

    protected void generateDocument() throws SAXException
    {
        // Empty attribute set reused by all three elements, none of which carries attributes.
        Attributes atts = new AttributesImpl();
        getContentHandler().startElement("", "\u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442\u043d\u0430\u044f\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442\u043d\u0430\u044f\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", atts);

        //generate dateTime
        getContentHandler().startElement("", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438", atts);
        // Formatted with the same PensUtil date-time format the mail description driver uses for
        // its send time.
        Date dateTime = new Date();
        String strDateTime = PensUtil.ATTR_DATE_TIME_XML.format(dateTime);
        getContentHandler().characters(strDateTime.toCharArray(), 0, strDateTime.toCharArray().length);
        getContentHandler().endElement("", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438");

        //generate cert
        getContentHandler().startElement("", "\u0441\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u041f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044f", "\u0441\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u041f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044f", atts);

        String base64Cert;
        try {
            // getEncoded returns the certificate's standard encoded bytes, which are written as
            // Base64 text inside the certificate element.
            base64Cert = Base64.encode(cert.getEncoded());
        } catch (CertificateEncodingException ex) {
            // Wrapped because generateDocument may only throw SAXException; the original exception
            // stays attached as the cause.
            throw new SAXException(ex);
        }
        getContentHandler().characters(base64Cert.toCharArray(), 0, base64Cert.toCharArray().length);

        getContentHandler().endElement("", "\u0441\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u041f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044f", "\u0441\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u041f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044f");


        getContentHandler().endElement("", "\u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442\u043d\u0430\u044f\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442\u043d\u0430\u044f\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f");
    }
}
