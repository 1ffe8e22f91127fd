/*
 * Parses a package description with SAX into a PFRPacketIn plus its packet id and receipt
 * date-time. startElement builds the packet when the packet element arrives, then attaches sender,
 * sender-system and recipient objects to it. Each document element creates a PFRDocumentIn that
 * stays in the `document` field until its end tag, so the content and signature elements nested
 * inside it can fill it in; endElement then adds it to the packet. The packet element must come
 * before any other handled element, and content and signature elements must sit inside a document
 * element, because those branches dereference `packet` and `document`. The getters are read after
 * parsing ends.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.format.legacy.fomat190r.PFRCorrespondent;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRSOS;
import com.priretec.courier.format.legacy.fomat190r.PFRSender;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Этот класс предназначен для парсинга описания пакета (реализация XML SAX Reader)
 */
public class PFRPackageDescriptionReader extends DefaultHandler implements PFRTags {
    /**
     * Taken from an attribute of the packet element; stays null until that element is seen, or if
     * the attribute is absent.
     */
    private String packetId;
    /**
     * Null until the packet element is parsed; every other branch of startElement and endElement
     * calls methods on it.
     */
    private PFRPacketIn packet = null;
    /**
     * The document being filled between a document start tag and its end tag; null outside that
     * span.
     */
    private PFRDocumentIn document = null;
    private boolean isDateTime = false;
    /**
     * Starts as "" but is overwritten with Attributes.getValue, which returns null for a missing
     * attribute; getDateTime turns that null back into "".
     */
    private String dateTime = "";

    public PFRPacketIn getPacket() {
        return packet;
    }

    public String getDateTime() {
        return dateTime == null ? "" : dateTime;
    }

    public void startElement(String uri, String localName, String rawName, Attributes attributes) throws SAXException {
        // Only the first comparison uses this lower-cased name; every later branch compares
        // rawName exactly, so those tags must appear in the case written here.
        String el = rawName.toLowerCase();
        if ("\u043f\u0430\u043a\u0435\u0442".equals(el)) {
            // The first constructor argument is always empty; the other two come from attributes
            // of the packet element.
            packet = new PFRPacketIn("", attributes.getValue("\u0442\u0438\u043f\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u043e\u043e\u0431\u043e\u0440\u043e\u0442\u0430"), attributes.getValue("\u0442\u0438\u043f\u0422\u0440\u0430\u043d\u0437\u0430\u043a\u0446\u0438\u0438"));
            packetId = attributes.getValue("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u043e\u043e\u0431\u043e\u0440\u043e\u0442\u0430");
            dateTime = attributes.getValue("\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041f\u043e\u0441\u0442\u0443\u043f\u043b\u0435\u043d\u0438\u044f");
            // The id and date are stored on the packet and also kept in fields so getPacketId and
            // getDateTime can return them without the packet.
            packet.setPacketID(packetId);
            packet.setPacketDate(dateTime);
        } else if ("\u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044c".equals(rawName)) {
            PFRSender sender = new PFRSender();
            sender.setSystemName(attributes.getValue("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430"));
            sender.setType(attributes.getValue("\u0442\u0438\u043f\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430"));
            packet.setSender(sender);
        } else if ("\u0441\u0438\u0441\u0442\u0435\u043c\u0430\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044f".equals(rawName)) {
            PFRSOS sos = new PFRSOS();
            sos.setSystemName(attributes.getValue("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430"));
            sos.setType(attributes.getValue("\u0442\u0438\u043f\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430"));
            packet.setSOS(sos);
        } else if ("\u043f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044c".equals(rawName)) {
            PFRCorrespondent recipient = new PFRCorrespondent();
            recipient.setSystemName(attributes.getValue("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430"));
            recipient.setType(attributes.getValue("\u0442\u0438\u043f\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430"));
            packet.setCorrespondent(recipient);
        } else if ("\u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442".equals(rawName)) {
            // Held in the field rather than added at once, because its file name and signatures
            // come from child elements that arrive later.
            PFRDocumentIn doc = new PFRDocumentIn();
            doc.setId(attributes.getValue("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430"));
            doc.setContentType(attributes.getValue("\u0442\u0438\u043f\u0421\u043e\u0434\u0435\u0440\u0436\u0438\u043c\u043e\u0433\u043e"));
            doc.setType(attributes.getValue("\u0442\u0438\u043f\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430"));
            // Boolean.valueOf returns TRUE only for "true" in any letter case; a missing attribute
            // (null), "1" or "yes" all give FALSE, and the same holds for the next line.
            doc.setZipped(Boolean.valueOf(attributes.getValue("\u0441\u0436\u0430\u0442")));
            doc.setCrypted(Boolean.valueOf(attributes.getValue("\u0437\u0430\u0448\u0438\u0444\u0440\u043e\u0432\u0430\u043d")));
            document = doc;
        } else if ("\u0441\u043e\u0434\u0435\u0440\u0436\u0438\u043c\u043e\u0435".equals(rawName)) {
            // Both names are read from the same attribute, so for a parsed document the original
            // file name always equals the file name.
            document.setFileName(attributes.getValue("\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430"));
            document.setOriginalFileName(attributes.getValue("\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430"));
        } else if ("\u043f\u043e\u0434\u043f\u0438\u0441\u044c".equals(rawName)) {
            PFRSign sign = new PFRSign();
            sign.setFileName(attributes.getValue("\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430"));
            sign.setType(attributes.getValue("\u0440\u043e\u043b\u044c"));
            // Attaches to whichever document is open, so a signature element is only valid between
            // a document's start and end tags.
            document.addSign(sign);
        }
    }

    public void endElement(String uri, String localName, String rawName) throws SAXException {
        if ("\u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442".equals(rawName)) {
            // a document without its own content file is treated as a signature
            if (document.getFileName() == null || document.getFileName().length() == 0) {
                document.setSignProperty(true);
            }
            packet.addDocument(document);
            // Clearing the field closes the document, so a content or signature element that
            // follows cannot be attached to a document already added to the packet.
            document = null;
        }

    }

    public String getPacketId() {
        return packetId;
    }
}
