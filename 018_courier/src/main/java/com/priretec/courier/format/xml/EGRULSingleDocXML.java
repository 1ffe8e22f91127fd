/*
 * Reads and writes one document as XML. Reading parses the source stream with an EGRUL reader and
 * forwards the results through a wrapper that lets only the first good document reach the caller's
 * handler. Writing drives a SAX serializer over the document and its correspondent into UTF-8
 * output.
 */
package com.priretec.courier.format.xml;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.SingleDocFileFormat;
import com.priretec.util.xml.SAXTools;

import java.io.OutputStream;
import java.util.List;

import org.xml.sax.XMLReader;

public class EGRULSingleDocXML extends SingleDocFileFormat {
    /**
     * Every read call on this format object reuses this one reader instance.
     */
    private final EGRULXMLDocReader reader = new EGRULXMLDocReader();

    @Override
    public void read(DocumentSource source, IDocReadHandler readHandler) throws Exception {
        // A fresh wrapper per call resets the first-document flag, so each read can deliver its
        // own document.
        DocReadHandler docReadHandler = new DocReadHandler(readHandler);
        reader.runParse(source.getStream(), docReadHandler);
    }

    // Always returns null; documents are delivered through read().
    public Doc readDoc(DocumentSource source) throws Exception {
        return null;
    }

    public void writeDoc(OutputStream os, Doc docToWrite, Org correspondent) throws Exception {
        XMLReader driver = new SingleDocSAXDriver(docToWrite, correspondent);
        SAXTools.save(driver, os, "UTF-8", "Priretec Courier -- Document", "courier.dtd");
    }

    /**
     * Passes on only the first successfully read document; everything after it is ignored.
     */
    class DocReadHandler implements IDocReadHandler {
        final IDocReadHandler parent;
        private boolean docReaded;

        DocReadHandler(final IDocReadHandler parent) {
            this.parent = parent;
        }

        @Override
        public void docReaded(Doc readedDoc) throws Exception {
            if (!this.docReaded) {
                this.docReaded = true;
                this.parent.docReaded(readedDoc);
            }
        }

        @Override
        public void badDocReaded(Doc badDocReaded, List errors) throws Exception {
            // Bad documents pass through only until a good one arrives: for bad, good, bad, good
            // the parent sees bad, then good.
            if (!this.docReaded) {
                this.parent.badDocReaded(badDocReaded, errors);
            }
        }
    }
}
