/*
 * Collects a packet description from SAX events. The packet element creates the PFRPacketIn and
 * records its identifier and arrival time, and sender and correspondent elements attach subjects.
 * Each document element starts a PFRDocumentIn that content and signature elements fill until its
 * end tag adds it to the packet. State lives in the packet and document fields, so elements must
 * arrive in that nesting order: a sender, correspondent or document before any packet, or a
 * content or signature element outside a document, meets a null field and throws
 * NullPointerException. Elements with other names are ignored; results are read through the
 * getters after parsing.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.format.legacy.fomat190r.PFRCorrespondent;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRSender;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Класс, обрабатывающий XML-пакет ПФР и извлекающий из него
 * данные о пакете.
 * 
 */
public class PFRPackageDescriptionReader
    extends DefaultHandler
    implements PFRTags
{
    /**
     * Возвращает прочитанный пакет
     */
    public PFRPacketIn getPacket()
    {
        // Null until a packet element has been seen; a later packet element replaces the earlier
        // one.
        return packet;
    }    
    
    /**
     * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException
    {        
        // Only the packet check uses this lower-cased copy; every other branch compares the raw
        // qualified name, so those names match only with exact case.
        String tagName = name.toLowerCase();
        if ("\u043f\u0430\u043a\u0435\u0442".equals(tagName))
        {
            // The first constructor argument is always empty; the document-flow type and
            // transaction type come from attributes and are null when absent.
            packet = new PFRPacketIn(
                "",
                attrs.getValue("\u0442\u0438\u043f\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u043e\u043e\u0431\u043e\u0440\u043e\u0442\u0430"),
                attrs.getValue("\u0442\u0438\u043f\u0422\u0440\u0430\u043d\u0437\u0430\u043a\u0446\u0438\u0438"));          
            packetId = attrs.getValue("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u043e\u043e\u0431\u043e\u0440\u043e\u0442\u0430");  
            // Overwrites the empty-string default; a missing attribute leaves the field null,
            // which getDateTime maps back to an empty string.
            dateTime = attrs.getValue("\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041f\u043e\u0441\u0442\u0443\u043f\u043b\u0435\u043d\u0438\u044f");
            
            packet.setPacketID(packetId);
        }
        else if ("\u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044c".equals(name))
        {
            // The subject identifier is stored as the system name, mirroring how
            // PFRPackageDescriptionSAXDriver writes the sender's system name into that attribute.
            PFRSender sender = new PFRSender();            
            sender.setSystemName(attrs.getValue("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430"));
            sender.setType(attrs.getValue("\u0442\u0438\u043f\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430"));
            
            packet.setSender(sender);
        }
        else if ("\u043f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044c".equals(name))
        {
            PFRCorrespondent c = new PFRCorrespondent();
            c.setSystemName(attrs.getValue("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430"));
            c.setType(attrs.getValue("\u0442\u0438\u043f\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430"));
            
            packet.setCorrespondent(c);
        }
        else if ("\u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442".equals(name))
        {
            document = new PFRDocumentIn();
            document.setId(attrs.getValue("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430"));
            document.setContentType(attrs.getValue("\u0442\u0438\u043f\u0421\u043e\u0434\u0435\u0440\u0436\u0438\u043c\u043e\u0433\u043e"));
            document.setType(attrs.getValue("\u0442\u0438\u043f\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430"));
            // Boolean.valueOf gives true only for the text "true" in any letter case; a missing
            // attribute or a value such as "yes" gives false, while the writer's Boolean.toString
            // output reads back unchanged.
            document.setZipped(Boolean.valueOf(attrs.getValue("\u0441\u0436\u0430\u0442")));
            document.setCrypted(Boolean.valueOf(attrs.getValue("\u0437\u0430\u0448\u0438\u0444\u0440\u043e\u0432\u0430\u043d")));
        }
        else if ("\u0441\u043e\u0434\u0435\u0440\u0436\u0438\u043c\u043e\u0435".equals(name))
        {
            // The same file-name attribute fills both the file name and the original file name; a
            // non-empty value here is what keeps the document from being flagged as a signature at
            // its end tag.
            document.setFileName(attrs.getValue("\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430"));
            document.setOriginalFileName(attrs.getValue("\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430"));
        }
        else if ("\u043f\u043e\u0434\u043f\u0438\u0441\u044c".equals(name))
        {
            // Each signature element adds one PFRSign with its file name and role to the open
            // document.
            PFRSign sign = new PFRSign();
            sign.setFileName(attrs.getValue("\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430"));
            sign.setType(attrs.getValue("\u0440\u043e\u043b\u044c"));
            
            document.addSign(sign);
        }        
    }
    
    /**
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String uri, String localName, String name) throws SAXException
    {
        // Only the document end tag has an effect; all other end tags are ignored.
        if ("\u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442".equals(name))
        {
            // Документ без содержимого считается подписью
            if (document.getFileName() == null || document.getFileName().length() == 0)
                document.setSignProperty(true);
            // Added only at the end tag, so the content and signatures read inside the element are
            // already set.
            packet.addDocument(document);
            
            // Clearing the field makes a content or signature element outside any document throw
            // instead of attaching to the previous document.
            document = null;        
        }
    }    
    
    /**
     * Never returns null: a missing arrival-time attribute yields an empty string.
     */
    public String getDateTime() {
        return (dateTime != null) ? dateTime : "";
    }

    /**
     * Null before any packet element, or when the packet element lacks the identifier attribute.
     */
    public String getPacketId() {
        return packetId;
    }

    private PFRPacketIn packet = null;
    private PFRDocumentIn document = null;
    private boolean isDateTime = false;
    /**
     * Starts as an empty string but is overwritten with the attribute value, possibly null,
     * whenever a packet element is read.
     */
    private String dateTime = "";
    private String packetId;
}
