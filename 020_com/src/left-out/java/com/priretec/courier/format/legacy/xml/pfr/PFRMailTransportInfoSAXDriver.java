/*
 * Emits, as SAX events sent to the inherited content handler, one transport-information element
 * with two children: the send date-time and the recipient certificate passed to the constructor.
 * The date-time is formatted with PensUtil.ATTR_DATE_TIME_XML. The certificate is written as
 * Base64 text of its encoded form. generateDocument does all the work in one call, so the
 * timestamp reflects when output is generated, not when the driver is built.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.util.xml.AbstractSAXDriver;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;

import sun.misc.BASE64Encoder;

public class PFRMailTransportInfoSAXDriver 
    extends AbstractSAXDriver
    implements PFRTags
{
    /**
     * Конструктор PFRMailTransportInfoSAXDriver
     * 
     * @param cert Сертификат получателя, в виде которого будет записана 
     *             транспортная информация
     */
    public PFRMailTransportInfoSAXDriver(Certificate cert)
    {
        // The certificate is only stored here and is not encoded until generateDocument runs, so a
        // null certificate fails there with a NullPointerException rather than at construction.
        this.cert = cert;
    }

    /* (non-Javadoc)
     * @see com.priretec.util.xml.AbstractSAXDriver#generateDocument()
     */
    protected void generateDocument() 
        throws SAXException
    {
        // One empty attribute set is shared by the root element and both children, since none of
        // them carries attributes.
        Attributes attrs = new AttributesImpl();
        
        // <транспортнаяИнформация>
        getContentHandler().startElement("",
            "\u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442\u043d\u0430\u044f\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
            "\u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442\u043d\u0430\u044f\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
            attrs);
        
                // <датаВремяОтправки>
                getContentHandler().startElement("", "",
                    "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438",
                    attrs);
                // Taken on each call, so generating the same driver twice yields two different
                // send times.
                Date d = new Date();
                String dStr = PensUtil.ATTR_DATE_TIME_XML.format(d);
                // The whole formatted string goes out in a single characters call; the char array
                // is built a second time only to get its length.
                getContentHandler().characters(dStr.toCharArray(), 0, dStr.toCharArray().length);
                getContentHandler().endElement("", "",
                    "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438");
                
                // <сертификатПолучателя>
                getContentHandler().startElement("", "",
                    "\u0441\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u041f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044f",
                    attrs);
                    
                    BASE64Encoder enc = new BASE64Encoder();
                    String certStr = null;
                    try
                    {
                        // getEncoded yields the certificate's binary encoding (DER for an X.509
                        // certificate), which becomes the Base64 body of the certificate element.
                        certStr = enc.encode(cert.getEncoded());
                    }
                    catch (CertificateEncodingException e)
                    {                        
                        // An encoding failure aborts generation as a SAXException; by then the
                        // root and certificate start tags have already been sent, so the handler
                        // is left with unclosed elements.
                        throw new SAXException(e);
                    }
                    
                    getContentHandler().characters(certStr.toCharArray(), 0, certStr.toCharArray().length);
                    
                // </сертификатПолучателя>
                getContentHandler().endElement("", "",
                    "\u0441\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u041f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044f");
        
        // </транспортнаяИнформация>
        getContentHandler().endElement("",
            "\u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442\u043d\u0430\u044f\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
            "\u0442\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442\u043d\u0430\u044f\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f");
    }
    
    /**
     * Сертификат получателя пакета
     */
    private Certificate cert;
}
