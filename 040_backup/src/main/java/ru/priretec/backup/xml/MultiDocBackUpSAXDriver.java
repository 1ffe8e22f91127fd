/*
 * Serializes documents to XML for backup, reusing the base multi-document driver and widening each
 * document element with database IDs, folder, owner, state, dates, flags and the receive batch.
 * createDocAttributes builds the attributes for one document. A failed organization lookup stops
 * the stream with a SAXException. Optional values that are null, or a receive batch that cannot be
 * found, are simply left out.
 */
package ru.priretec.backup.xml;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.courier.format.xml.MultiDocSAXDriver;

import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Множественная сериализация документов в XML-формат
 */
public class MultiDocBackUpSAXDriver extends MultiDocSAXDriver implements ExtendedDocXMLTags {

    public MultiDocBackUpSAXDriver(Iterator<Doc> docIterator) {
        super(null, docIterator);
    }

    protected Attributes createDocAttributes(Doc doc) throws SAXException {
        final AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "type", "type", "CDATA", doc.getType().getSystemName());
        // id carries the value from getDBCreatorID, while dbID on the next line carries the
        // document's own database ID.
        attrs.addAttribute("", "id", "id", "CDATA", Integer.toString(doc.getDBCreatorID()));
        attrs.addAttribute("", ATTR_DOC_DBID, ATTR_DOC_DBID, "CDATA", Integer.toString(doc.getDBID()));
        attrs.addAttribute("", "creator", "creator", "CDATA", doc.getOrg().getSystemName());
        try {
            // Any failure resolving the owning organization becomes a SAXException with the
            // original as its cause, which stops writing.
            attrs.addAttribute("", ATTR_DOC_ORG_OWNED, ATTR_DOC_ORG_OWNED, "CDATA", doc.getOrgOwned().getSystemName());
        }
        catch (Exception ex) {
            throw (SAXException)new SAXException("Не найдена организация").initCause(ex);
        }
        attrs.addAttribute("", ATTR_DOC_STATE, ATTR_DOC_STATE, "CDATA", doc.getState().getSystemName());
        attrs.addAttribute("", ATTR_DOC_FOLDER, ATTR_DOC_FOLDER, "CDATA", Integer.toString(doc.getFolder().getDBID()));
        attrs.addAttribute("", ATTR_DOC_OWNER, ATTR_DOC_OWNER, "CDATA", Integer.toString(doc.getOwner().getDBID()));
        // These three dates are formatted without a null check, unlike the three optional dates
        // below, which are omitted when null.
        attrs.addAttribute("", "created", "created", "CDATA", df.format(doc.getCreateDate()));
        attrs.addAttribute("", ATTR_DOC_LASTMODIFY, ATTR_DOC_LASTMODIFY, "CDATA", df.format(doc.getLastModifyDate()));
        attrs.addAttribute("", ATTR_DOC_ARCHDATE, ATTR_DOC_ARCHDATE, "CDATA", df.format(doc.getArchDate()));
        if (doc.getLastCheckDate() != null) {
            attrs.addAttribute("", ATTR_DOC_LASTCHECK, ATTR_DOC_LASTCHECK, "CDATA", df.format(doc.getLastCheckDate()));
        }
        if (doc.getLastPrintDate() != null) {
            attrs.addAttribute("", ATTR_DOC_LASTPRINT, ATTR_DOC_LASTPRINT, "CDATA", df.format(doc.getLastPrintDate()));
        }
        if (doc.getLastExportDate() != null) {
            attrs.addAttribute("", ATTR_DOC_LASTEXPORT, ATTR_DOC_LASTEXPORT, "CDATA", df.format(doc.getLastExportDate()));
        }
        // Every document gets all flags, written as true or false text.
        attrs.addAttribute("", ATTR_DOC_CHECKED, ATTR_DOC_CHECKED, "CDATA", Boolean.toString(doc.isChecked()));
        attrs.addAttribute("", ATTR_DOC_PRINTED, ATTR_DOC_PRINTED, "CDATA", Boolean.toString(doc.isPrinted()));
        attrs.addAttribute("", ATTR_DOC_EXPORTED, ATTR_DOC_EXPORTED, "CDATA", Boolean.toString(doc.isExported()));
        attrs.addAttribute("", ATTR_DOC_IMPORTED, ATTR_DOC_IMPORTED, "CDATA", Boolean.toString(doc.isImported()));
        attrs.addAttribute("", ATTR_DOC_READONLY, ATTR_DOC_READONLY, "CDATA", Boolean.toString(doc.isReadOnly()));
        attrs.addAttribute("", ATTR_DOC_SEALED, ATTR_DOC_SEALED, "CDATA", Boolean.toString(doc.isSealed()));
        attrs.addAttribute("", ATTR_DOC_SIGNED, ATTR_DOC_SIGNED, "CDATA", Boolean.toString(doc.isSigned()));
        attrs.addAttribute("", ATTR_DOC_ALLSIGNED, ATTR_DOC_ALLSIGNED, "CDATA", Boolean.toString(doc.isAllSigned()));
        attrs.addAttribute("", ATTR_DOC_LINKED, ATTR_DOC_LINKED, "CDATA", Boolean.toString(doc.isLinked()));
        // Name and state reason are optional and omitted when null rather than written empty.
        if (doc.getName() != null) {
            attrs.addAttribute("", ATTR_DOC_NAME, ATTR_DOC_NAME, "CDATA", doc.getName());
        }
        if (doc.getStateReason() != null) {
            attrs.addAttribute("", ATTR_DOC_STATEREASON, ATTR_DOC_STATEREASON, "CDATA", doc.getStateReason());
        }
        try {
            // If the lookup throws, or returns null so that getDBID fails, the exception is
            // swallowed and the attribute is omitted; the document is still written.
            ReceiveBatch rb = Session.getCoreManager().getReceiveBatchManager().getReceiveBatchByDoc(doc);
            attrs.addAttribute("", ATTR_DOC_RESEIVEPACKET, ATTR_DOC_RESEIVEPACKET, "CDATA", Integer.toString(rb.getDBID()));
        }
        catch (Exception ignore) {}
        return attrs;
    }

    /**
     * A failing attachment stops the document stream with its SAXException.
     */
    protected void generateAttach(DocAttach attach, int docID) throws SAXException {
        // Adds no behaviour of its own, so attachments are written exactly as the base driver
        // writes them.
        super.generateAttach(attach, docID);
    }
}
