/*
 * Turns the PFRPacketOut held in the field into a stream of SAX events describing an outgoing
 * packet. generateDocument opens the root "пакет" element with format and exchange attributes. It
 * then emits empty elements for the crypto type, the sender, the sender's system and the
 * recipient, followed by one "документ" element per packet document. Each document element carries
 * its content file and signatures as empty child elements. Every child element has only attributes
 * and no text, and the events come out in the order the calls are made.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.core.Log;
import ru.priretec.pens.PensUtil;

/**
 * Генерация пакета ИО модуля ПФР
 */
public class PFRPackageDescriptionSAXDriver extends AbstractSAXDriver implements PFRTags {

    /**
     * Supplies every attribute value written by this class; it is set only in the constructor.
     */
    private PFRPacketOut packet;

    public PFRPackageDescriptionSAXDriver(PFRPacketOut packet) {
        this.packet = packet;
    }

    protected void generateDocument() throws SAXException {
        Attributes atts = createMainAttributes();
        getContentHandler().startElement("", "пакет", "пакет", atts);

        // Despite its name this call writes the whole crypto element, so it must come after the
        // root element opens and before the sender element.
        createCryptoAttributes();

        Attributes sendAtt = createSubjectAttributes(this.packet.getSender().getSystemName(), this.packet.getSender().getType());
        getContentHandler().startElement("", "отправитель", "отправитель", sendAtt);
        getContentHandler().endElement("", "отправитель", "отправитель");
        // The sender system element takes getSenderSystemName and getSystemType, while the sender
        // element above takes getSystemName and getType from the same object.
        Attributes sendSystem = createSubjectAttributes(this.packet.getSender().getSenderSystemName(), this.packet.getSender().getSystemType());
        getContentHandler().startElement("", "системаОтправителя", "системаОтправителя", sendSystem);
        getContentHandler().endElement("", "системаОтправителя", "системаОтправителя");
        Attributes corAtt = createSubjectAttributes(this.packet.getCorrespondent().getSystemName(), this.packet.getCorrespondent().getType());
        getContentHandler().startElement("", "получатель", "получатель", corAtt);
        getContentHandler().endElement("", "получатель", "получатель");

        // The document list is iterated raw and each element is cast, so an element that is not a
        // PFRDocumentOut fails with ClassCastException.
        for (Object aDocuments : packet.getDocuments()) {
            PFRDocumentOut pkg = (PFRDocumentOut) aDocuments;
            generateDocument(pkg);
        }

        // Closes the root only after all documents, so every document element nests inside the
        // packet element.
        getContentHandler().endElement("", "пакет", "пакет");
    }

    /**
     * A document is skipped entirely when it has no content bytes and no signatures. Empty content
     * with one signature is still written, just without a content child. getSigns must not return
     * null, because size() is called on it.
     */
    protected void generateDocument(PFRDocumentOut pkg) throws SAXException {
        Attributes atts = createDocumentAttribute(pkg);
        if ((pkg.getContent() != null && pkg.getContent().length != 0) || pkg.getSigns().size() != 0) {
            getContentHandler().startElement("", "документ", "документ", atts);
            Attributes attsData = createContentAttribute(pkg);
            // A null return means there are no content bytes, so no content element is written.
            if (attsData != null) {
                getContentHandler().startElement("", "содержимое", "содержимое", attsData);
                getContentHandler().endElement("", "содержимое", "содержимое");
            }
            for (PFRSign sign : pkg.getSigns()) {
                Attributes attsSign = createSignAttribute(sign.getFileName(), sign.getType());
                getContentHandler().startElement("", "подпись", "подпись", attsSign);
                getContentHandler().endElement("", "подпись", "подпись");
            }
            getContentHandler().endElement("", "документ", "документ");
        }

    }

    /**
     * A null or empty file name or role is logged and its attribute is left out, so the signature
     * element is still emitted, possibly with no attributes at all.
     */
    protected Attributes createSignAttribute(String signFile, String signRole) {
        AttributesImpl atts = new AttributesImpl();
        if (signFile == null || signFile.length() == 0) {
            Log.error("!!!signFile is null");
        } else {
            atts.addAttribute("", "имяФайла", "имяФайла", "CDATA", signFile);
        }
        if (signRole == null || signRole.length() == 0) {
            Log.error("!!!signType is null");
        } else {
            atts.addAttribute("", "роль", "роль", "CDATA", signRole);
        }
        return atts;
    }

    /**
     * Returns null for null or zero-length content. Otherwise it returns a single file name
     * attribute taken from getFileName, not from the content itself.
     */
    protected Attributes createContentAttribute(PFRDocumentOut pfrDocument) {
        if(pfrDocument.getContent() == null || pfrDocument.getContent().length == 0) {
            return null;
        }
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "имяФайла", "имяФайла", "CDATA", pfrDocument.getFileName());
        return atts;
    }

    protected Attributes createDocumentAttribute(PFRDocumentOut pfrDocument) {
        AttributesImpl atts = new AttributesImpl();
        // The crypted and zipped flags are written as the text "true" or "false".
        atts.addAttribute("", "зашифрован", "зашифрован", "CDATA", Boolean.toString(pfrDocument.isCrypted()));
        atts.addAttribute("", "идентификаторДокумента", "идентификаторДокумента", "CDATA", pfrDocument.getId());
        atts.addAttribute("", "сжат", "сжат", "CDATA", Boolean.toString(pfrDocument.isZipped()));
        atts.addAttribute("", "типДокумента", "типДокумента", "CDATA", pfrDocument.getType());
        atts.addAttribute("", "типСодержимого", "типСодержимого", "CDATA", pfrDocument.getContentType());
        return atts;
    }

    protected Attributes createSubjectAttributes(String subjectId, String subjectType) {
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "идентификаторСубъекта", "идентификаторСубъекта", "CDATA", subjectId);
        atts.addAttribute("", "типСубъекта", "типСубъекта", "CDATA", subjectType);
        return atts;
    }

    protected void createCryptoAttributes() throws SAXException {
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "типСКЗИ", "типСКЗИ", "CDATA", this.packet.getCryptoType());
        getContentHandler().startElement("", "СКЗИ", "СКЗИ", atts);
        getContentHandler().endElement("", "СКЗИ", "СКЗИ");
    }

    protected Attributes createMainAttributes() {
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "версияФормата", "версияФормата", "CDATA", this.packet.getVersion());
        atts.addAttribute("", "идентификаторДокументооборота", "идентификаторДокументооборота", "CDATA", this.packet.getDocId());
        atts.addAttribute("", "типДокументооборота", "типДокументооборота", "CDATA", this.packet.getTypeExchange());
        atts.addAttribute("", "типТранзакции", "типТранзакции", "CDATA", this.packet.getTransactionType());
        // The arrival timestamp is added only outside the region model. It uses the clock at the
        // moment of generation, so two runs give different values.
        if (!PensUtil.isRegionModel()) {
            atts.addAttribute("", "датаВремяПоступления", "датаВремяПоступления", "CDATA", PensUtil.ATTR_DATE_TIME_XML.format(new Date(System.currentTimeMillis())));
        }
        return atts;
    }
}
