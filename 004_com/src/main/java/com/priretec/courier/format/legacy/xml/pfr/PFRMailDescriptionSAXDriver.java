/*
 * Writes a mail description as SAX events to the driver's content handler, covering subject, send
 * time, mail id, answered-mail id, category, body signatures and the attachment list, in that
 * fixed order. generateDocument opens the root element, calls the generate* helpers one after
 * another and closes the root last, so each helper must leave its elements balanced. A single
 * empty AttributesImpl is reused for every plain element; only signature elements, built by
 * createSignElement for both the body and the attachments, carry a role attribute. Signature bytes
 * are written as Base64 text.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.format.legacy.fomat190r.IPFRDocument;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.core.conv.Base64;
import ru.priretec.pens.PensUtil;

/**
 * Формирование описания письма (письмо на электронное приложение) (реализация XML SAX Driver)
 */
public class PFRMailDescriptionSAXDriver extends AbstractSAXDriver implements PFRTags
{
    /**
     * Optional text values: a null subject, or a null or empty category or answer id, still
     * produces its element, just with no text.
     */
    private String subject = null;
    private String categoryMail = null;
    private String idAnswerMail = null;

    /**
     * Candidate attachments; only those whose type matches the attachment type checked in
     * generateMailAttachList are written.
     */
    final List pfrDocList;
    /**
     * Sign objects for the mail body; generateMailSign iterates it without a null check, so it
     * must not be null.
     */
    protected List signData = null;
    /**
     * Passed with each Sign to PensUtil.getSignLevel to compute that signature's role value.
     */
    protected Org org;
    /**
     * Written unchecked by generateIdMail, so it must be non-null.
     */
    private String idMail;

    public PFRMailDescriptionSAXDriver(String subject, String categoryMail, List signData, Org org, List pfrDocList,
                                       String idMail, String idAnswerMail)
    {
        this.subject = subject;
        this.categoryMail = categoryMail;
        this.signData = signData;
        this.org = org;
        this.pfrDocList = pfrDocList;
        this.idMail = idMail;
        this.idAnswerMail = idAnswerMail;

    }

    protected void generateDocument() throws SAXException
    {
        // Empty attribute set shared by every element that carries no attributes.
        Attributes atts = new AttributesImpl();
        getContentHandler().startElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0438\u0441\u044c\u043c\u0430", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0438\u0441\u044c\u043c\u0430", atts);
        //generate mail subject
        generateSubject(atts);

        //generate dateTime
        getContentHandler().startElement("", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438", atts);
        // The send time is taken at the moment the document is generated, not when the driver was
        // constructed.
        Date dateTime = new Date();
        String strDateTime = PensUtil.ATTR_DATE_TIME_XML.format(dateTime);
        // The whole array is passed, offset 0 up to its full length, the same pattern used for
        // every text node here.
        getContentHandler().characters(strDateTime.toCharArray(), 0, strDateTime.toCharArray().length);
        getContentHandler().endElement("", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438");

        //generate idMail
        generateIdMail(atts);

        //generate idAnswer
        getContentHandler().startElement("", "\u043e\u0442\u0432\u0435\u0442\u041d\u0430\u041f\u0438\u0441\u044c\u043c\u043e", "\u043e\u0442\u0432\u0435\u0442\u041d\u0430\u041f\u0438\u0441\u044c\u043c\u043e", atts);
        if (idAnswerMail != null && idAnswerMail.length() != 0)
            getContentHandler().characters(idAnswerMail.toCharArray(), 0, idAnswerMail.toCharArray().length);
        getContentHandler().endElement("", "\u043e\u0442\u0432\u0435\u0442\u041d\u0430\u041f\u0438\u0441\u044c\u043c\u043e", "\u043e\u0442\u0432\u0435\u0442\u041d\u0430\u041f\u0438\u0441\u044c\u043c\u043e");

        //generate categoryMail
        getContentHandler().startElement("", "\u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u044f\u041f\u0438\u0441\u044c\u043c\u0430", "\u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u044f\u041f\u0438\u0441\u044c\u043c\u0430", atts);
        if (categoryMail != null && categoryMail.length() != 0)
            getContentHandler().characters(categoryMail.toCharArray(), 0, categoryMail.toCharArray().length);
        getContentHandler().endElement("", "\u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u044f\u041f\u0438\u0441\u044c\u043c\u0430", "\u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u044f\u041f\u0438\u0441\u044c\u043c\u0430");

        // Body signatures are written before the attachment list, matching the order in the root
        // element.
        generateMailSign(atts);

        //generate attachList
        generateMailAttachList(atts);

        getContentHandler().endElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0438\u0441\u044c\u043c\u0430", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0438\u0441\u044c\u043c\u0430");
    }

    protected void generateIdMail(Attributes atts) throws SAXException
    {
        getContentHandler().startElement("", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u041f\u0438\u0441\u044c\u043c\u0430", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u041f\u0438\u0441\u044c\u043c\u0430", atts);
        // No null or empty check here, unlike the answer id and category; an empty idMail gives an
        // empty element.
        getContentHandler().characters(idMail.toCharArray(), 0, idMail.toCharArray().length);
        getContentHandler().endElement("", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u041f\u0438\u0441\u044c\u043c\u0430", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u041f\u0438\u0441\u044c\u043c\u0430");

    }

    protected void generateMailSign(Attributes atts) throws SAXException
    {
        //create Sign element without attributes
        getContentHandler().startElement("", "\u0442\u0435\u043b\u043e\u041f\u0438\u0441\u044c\u043c\u0430", "\u0442\u0435\u043b\u043e\u041f\u0438\u0441\u044c\u043c\u0430", atts);
        // The signature container is always written, even when signData is empty or every entry
        // has null data.
        getContentHandler().startElement("", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438", atts);

        Iterator i = signData.iterator();
        while (i.hasNext()) {
            Sign sign = (Sign) i.next();
            // The role attribute is the signature level computed against org, not a value stored
            // in the Sign itself.
            createSignElement(sign.getData(), PensUtil.getSignLevel(sign, org));
        }

        getContentHandler().endElement("", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438");
        getContentHandler().endElement("", "\u0442\u0435\u043b\u043e\u041f\u0438\u0441\u044c\u043c\u0430", "\u0442\u0435\u043b\u043e\u041f\u0438\u0441\u044c\u043c\u0430");

    }

    protected void generateSubject(Attributes atts) throws SAXException
    {
        getContentHandler().startElement("", "\u0442\u0435\u043c\u0430", "\u0442\u0435\u043c\u0430", atts);
        if (subject != null)
            getContentHandler().characters(subject.toCharArray(), 0, subject.toCharArray().length);
        getContentHandler().endElement("", "\u0442\u0435\u043c\u0430", "\u0442\u0435\u043c\u0430");
    }

    protected void generateMailAttachList(Attributes atts) throws SAXException
    {
        getContentHandler().startElement("", "\u0441\u043f\u0438\u0441\u043e\u043a\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439", "\u0441\u043f\u0438\u0441\u043e\u043a\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439", atts);
        // Documents are written in list order; if none match the type, the list element is still
        // written with no children.
        for (Iterator i = pfrDocList.iterator(); i.hasNext();) {
            IPFRDocument pfrDocument = (IPFRDocument) i.next();
            //только для письмо на приложение
            if (!pfrDocument.getType().equals("\u043f\u0438\u0441\u044c\u043c\u043e\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435"))
                continue;
            getContentHandler().startElement("", "\u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435", "\u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435", atts);
            //generate idDocument
            getContentHandler().startElement("", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430", atts);
            // The id and the original file name below must be non-null, since toCharArray is
            // called on them directly.
            getContentHandler().characters(pfrDocument.getId().toCharArray(), 0, pfrDocument.getId().toCharArray().length);
            getContentHandler().endElement("", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430");
            //generate origFileName
            getContentHandler().startElement("", "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430", "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430", atts);
            getContentHandler().characters(pfrDocument.getOriginalFileName().toCharArray(), 0, pfrDocument.getOriginalFileName().toCharArray().length);
            getContentHandler().endElement("", "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430", "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430");
            //generate sign List
            List signList = pfrDocument.getSigns();
            getContentHandler().startElement("", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438", atts);
            for (Iterator it = signList.iterator(); it.hasNext();) {
                PFRSign pfrSign = (PFRSign) it.next();
                createSignElement(pfrSign.getContent(), pfrSign.getType());
            }
            getContentHandler().endElement("", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438");

            getContentHandler().endElement("", "\u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435", "\u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435");
        }//for
        getContentHandler().endElement("", "\u0441\u043f\u0438\u0441\u043e\u043a\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439", "\u0441\u043f\u0438\u0441\u043e\u043a\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439");
    }

    protected void createSignElement(byte[] pfrSign, String typeSign) throws SAXException
    {
        // A null signature writes nothing at all, not even an empty element, so the count of
        // emitted signatures can be lower than the list size.
        if (pfrSign == null) return;

        AttributesImpl atts = new AttributesImpl();
        // A fresh attribute set is built per call, so the shared empty one passed to other
        // elements stays without attributes.
        atts.addAttribute("", "\u0440\u043e\u043b\u044c", "\u0440\u043e\u043b\u044c", "CDATA", typeSign);

        // The raw signature bytes become Base64 text, since XML character data cannot hold
        // arbitrary bytes.
        String base64SignString = Base64.encode(pfrSign);
        getContentHandler().startElement("", "\u043f\u043e\u0434\u043f\u0438\u0441\u044c", "\u043f\u043e\u0434\u043f\u0438\u0441\u044c", atts);
        getContentHandler().characters(base64SignString.toCharArray(), 0, base64SignString.toCharArray().length);
        getContentHandler().endElement("", "\u043f\u043e\u0434\u043f\u0438\u0441\u044c", "\u043f\u043e\u0434\u043f\u0438\u0441\u044c");
    }
}
