/*
 * Streams SAX events for an XML description of an outgoing packet. The root element holds the
 * current date and time, formatted with PensUtil.ATTR_DATE_TIME_XML, and the sender's system name.
 * It then holds two list elements: the first has one entry per document that is not an attachment,
 * the second one entry per attachment. generateDocument builds the whole tree and calls
 * nextElement for each entry. The packet passed to the constructor is the only state, and it is
 * only read.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;

public class PFRDescriptionSAXDriver extends AbstractSAXDriver implements PFRTags {

    private PFRPacketOut packet;

    public PFRDescriptionSAXDriver(PFRPacketOut packet) {
        this.packet = packet;
    }

    @Override
    protected void generateDocument() throws SAXException {
        // One empty AttributesImpl is reused for every start tag in this method, so no element
        // written here carries attributes.
        Attributes atts = new AttributesImpl();
        getContentHandler().startElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u0421\u0432\u0435\u0434\u0435\u043d\u0438\u0439", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u0421\u0432\u0435\u0434\u0435\u043d\u0438\u0439", atts);
        {
            getContentHandler().startElement("", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438", atts);
            Date date = new Date();
            // The timestamp is taken at generation time, not from the packet, so running the
            // driver twice on the same packet gives different output.
            String text = PensUtil.ATTR_DATE_TIME_XML.format(date);
            getContentHandler().characters(text.toCharArray(), 0, text.toCharArray().length);
            getContentHandler().endElement("", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438");
            {
                getContentHandler().startElement("", "\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u043e\u043d\u043d\u044b\u0439\u041d\u043e\u043c\u0435\u0440\u041e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u0438", "\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u043e\u043d\u043d\u044b\u0439\u041d\u043e\u043c\u0435\u0440\u041e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u0438", atts);
                // Both getSender() and its system name must be non-null; otherwise the call throws
                // a NullPointerException after the earlier elements have already been emitted.
                getContentHandler().characters(packet.getSender().getSystemName().toCharArray(), 0, packet.getSender().getSystemName().toCharArray().length);
                getContentHandler().endElement("", "\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u043e\u043d\u043d\u044b\u0439\u041d\u043e\u043c\u0435\u0440\u041e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u0438", "\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u043e\u043d\u043d\u044b\u0439\u041d\u043e\u043c\u0435\u0440\u041e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u0438");
            }
            getContentHandler().startElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0430\u0447\u0435\u043a", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0430\u0447\u0435\u043a", atts);
            // The same raw list is walked twice, and each element is cast to PFRDocumentOut, so
            // any other element type throws a ClassCastException. An empty list still produces
            // both list elements, each with no children.
            List documents = packet.getDocuments();
            for (Object document : documents) {
                PFRDocumentOut _pfrDocument = (PFRDocumentOut)document;
                // The first pass keeps only non-attachments. For documents [A, B(attachment), C],
                // this list gets A then C in list order, and the second pass puts B in the
                // attachment list.
                if (_pfrDocument.isAttachment())continue;
                nextElement("\u043f\u0430\u0447\u043a\u0430", _pfrDocument.getId(), _pfrDocument.getOriginalFileName());
            }
            getContentHandler().endElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0430\u0447\u0435\u043a", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0430\u0447\u0435\u043a");
            getContentHandler().startElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439", atts);
            for (Object document : documents) {
                PFRDocumentOut _pfrDocument = (PFRDocumentOut)document;
                // The second pass is the mirror image and keeps only attachments, so every
                // document appears in exactly one of the two lists.
                if (!_pfrDocument.isAttachment())continue;
                nextElement("\u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435", _pfrDocument.getId(), _pfrDocument.getOriginalFileName());
            }
            getContentHandler().endElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439");
        }
        getContentHandler().endElement("", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u0421\u0432\u0435\u0434\u0435\u043d\u0438\u0439", "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u0421\u0432\u0435\u0434\u0435\u043d\u0438\u0439");
    }

    /**
     * Writes one entry element named by tag. It always contains an id child and contains a
     * file-name child only when a name is present. The caller chooses the tag, so the same layout
     * serves both the document list and the attachment list.
     */
    protected void nextElement(String tag, String id, String originalFileName) throws SAXException {
        Attributes atts = new AttributesImpl();
        getContentHandler().startElement("", tag, tag, atts);
        {
            getContentHandler().startElement("", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430", atts);
            // id must be non-null, because toCharArray on null throws a NullPointerException.
            getContentHandler().characters(id.toCharArray(), 0, id.toCharArray().length);
            getContentHandler().endElement("", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430", "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430");
            // A null or empty file name leaves out the whole child element rather than writing an
            // empty one.
            if (originalFileName != null && originalFileName.length() != 0) {
                getContentHandler().startElement("", "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430", "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430", atts);
                getContentHandler().characters(originalFileName.toCharArray(), 0, originalFileName.toCharArray().length);
                getContentHandler().endElement("", "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430", "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430");
            }
        }
        getContentHandler().endElement("", tag, tag);
    }
}
