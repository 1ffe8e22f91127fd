/*
 * Streams SAX events for an XML mail description. generateDocument emits, in a fixed order:
 * subject, send timestamp, mail id, the id of the mail being answered, category, the mail body
 * with its own signature, and a list of attachments. All values come from the constructor
 * arguments, and the timestamp is the only value computed at generation time. Signatures, both the
 * mail's own and each attachment's, go through createSignElement, which writes them as base64 text
 * with a role attribute.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.format.legacy.fomat190r.IPFRDocument;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.util.bin2ascii.BASE64Encoder;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;

public class PFRMailDescriptionSAXDriver extends AbstractSAXDriver implements PFRTags {

    private String subject;
    private String categoryMail;
    private String idAnswerMail;
    /**
     * Elements are cast to IPFRDocument while the attachments are generated, so any other element
     * type fails with ClassCastException.
     */
    final List pfrDocList;
    private byte[] signData;
    private String signType;
    private String idMail;

    public PFRMailDescriptionSAXDriver(String subject, String categoryMail, byte[] signData, String signType, List pfrDocList, String idMail, String idAnswerMail) {
        this.subject = subject;
        this.categoryMail = categoryMail;
        this.signData = signData;
        this.signType = signType;
        this.pfrDocList = pfrDocList;
        this.idMail = idMail;
        this.idAnswerMail = idAnswerMail;
    }

    protected void generateDocument() throws SAXException {
        // One empty attribute set is reused for every element that carries no attributes; nothing
        // ever adds to it, so sharing it is harmless.
        Attributes attrs = new AttributesImpl();

        //<описаниеПисьма>
        getContentHandler().startElement("", "описаниеПисьма", "описаниеПисьма", attrs);

        generateSubject(attrs);

        //<датаВремяОтправки>
        getContentHandler().startElement("", "", "датаВремяОтправки", attrs);
        // The timestamp is taken when the events are produced, not when the driver is built, so
        // generating the same driver twice gives different send times.
        Date date = new Date();
        String dateString = PensUtil.ATTR_DATE_TIME_XML.format(date);
        getContentHandler().characters(dateString.toCharArray(), 0, dateString.toCharArray().length);
        getContentHandler().endElement("", "", "датаВремяОтправки");
        //</датаВремяОтправки>

        generateIdMail(attrs);

        //<ответНаПисьмо>
        getContentHandler().startElement("", "", "ответНаПисьмо", attrs);
        // Null and empty are treated alike: the element is still written, just with no text, so it
        // is never omitted.
        if (idAnswerMail != null && idAnswerMail.length() != 0) {
            getContentHandler().characters(idAnswerMail.toCharArray(), 0, idAnswerMail.toCharArray().length);
        }
        getContentHandler().endElement("", "", "ответНаПисьмо");
        //</ответНаПисьмо>

        //<категорияПисьма>
        getContentHandler().startElement("", "", "категорияПисьма", attrs);
        // As with the answer id, a missing category still produces an empty element.
        if (categoryMail != null && categoryMail.length() != 0) {
            getContentHandler().characters(categoryMail.toCharArray(), 0, categoryMail.toCharArray().length);
        }
        getContentHandler().endElement("", "", "категорияПисьма");
        //</категорияПисьма>

        generateMailSign(attrs);

        generateMailAttachList(attrs);

        getContentHandler().endElement("", "описаниеПисьма", "описаниеПисьма");
        //</описаниеПисьма>

    }

    protected void generateIdMail(Attributes attrs) throws SAXException {
        //<идентификаторПисьма>
        getContentHandler().startElement("", "", "идентификаторПисьма", attrs);
        // Unlike the other text fields, idMail has no null check, so a null id throws here.
        getContentHandler().characters(idMail.toCharArray(), 0, idMail.toCharArray().length);
        getContentHandler().endElement("", "", "идентификаторПисьма");
        //</идентификаторПисьма>
    }


    protected void generateMailSign(Attributes attrs) throws SAXException {
        //<телоПисьма>
        getContentHandler().startElement("", "", "телоПисьма", attrs);

        //<подписи>
        getContentHandler().startElement("", "", "подписи", attrs);

        // Only the one signature passed to the constructor goes in the body; attachment signatures
        // are written later, per attachment.
        createSignElement(signData, signType);

        getContentHandler().endElement("", "", "подписи");
        //</телоПисьма>
        getContentHandler().endElement("", "", "телоПисьма");
    }

    protected void generateSubject(Attributes attrs) throws SAXException {
        //<тема>
        getContentHandler().startElement("", "", "тема", attrs);
        // Only null is skipped; an empty subject produces the same empty element, because
        // characters is called with length 0.
        if (subject != null) {
            getContentHandler().characters(subject.toCharArray(), 0, subject.toCharArray().length);
        }
        getContentHandler().endElement("", "", "тема");
        //</тема>

    }


    protected void generateMailAttachList(Attributes attrs) throws SAXException {
        //<списокПриложений>
        getContentHandler().startElement("", "списокПриложений", "списокПриложений", attrs);


        Iterator itDocList = pfrDocList.iterator();
        while (itDocList.hasNext()) {
            IPFRDocument pfrDocument = (IPFRDocument) itDocList.next();
            // Only documents whose type is exactly "письмоПриложение" are listed. All others are
            // skipped, so a list without such documents yields an empty списокПриложений element.
            if (!pfrDocument.getType().equals("письмоПриложение")) {
                continue;
            }
            //<приложение>
            getContentHandler().startElement("", "приложение", "приложение", attrs);


                        //<идентификаторДокумента>
            getContentHandler().startElement("", "", "идентификаторДокумента", attrs);
            // The id and original file name are used without null checks and must be present.
            getContentHandler().characters(pfrDocument.getId().toCharArray(), 0, pfrDocument.getId().toCharArray().length);
            getContentHandler().endElement("", "", "идентификаторДокумента");
            //</идентификаторДокумента>

            //<имяФайла>
            getContentHandler().startElement("", "", "имяФайла", attrs);
            getContentHandler().characters(pfrDocument.getOriginalFileName().toCharArray(), 0, pfrDocument.getOriginalFileName().toCharArray().length);
            getContentHandler().endElement("", "", "имяФайла");
            //</имяФайла>

            List signList = pfrDocument.getSigns();
            //<подписи>
            getContentHandler().startElement("", "подписи", "подписи", attrs);
            // getSigns must not return null. An empty list gives an empty подписи element.
            Iterator itSign = signList.iterator();
            while (itSign.hasNext()) {
                PFRSign pfrSign = (PFRSign) itSign.next();
                createSignElement(pfrSign.getContent(), pfrSign.getType());
            }
            getContentHandler().endElement("", "подписи", "подписи");
            //</подписи>

            getContentHandler().endElement("", "приложение", "приложение");
            //</приложение>
        }


        getContentHandler().endElement("", "списокПриложений", "списокПриложений");
        //</списокПриложений>
    }

    protected void createSignElement(byte[] pfrSign, String typeSign) throws SAXException {
        BASE64Encoder encoder = new BASE64Encoder();
        // A fresh attribute set is built per signature, because the role value differs from one
        // signature to the next, unlike the shared empty set.
        AttributesImpl attrsImpl = new AttributesImpl();
        attrsImpl.addAttribute("", "роль", "роль", "CDATA", typeSign);

        // The raw signature bytes are base64-encoded so that binary data can appear as XML
        // character content.
        String base64SignString = encoder.encode(pfrSign);

        //<подпись>
        getContentHandler().startElement("", "подпись", "подпись", attrsImpl);
        getContentHandler().characters(base64SignString.toCharArray(), 0, base64SignString.toCharArray().length);
        getContentHandler().endElement("", "подпись", "подпись");
        //</подпись>
    }
}
