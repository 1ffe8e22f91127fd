/*
 * Applies a rejection answer to the documents it names. Among a document's attachments, the
 * unsigned one is read as a package description and any other as error text. Every local document
 * matching a package entry is then given state ID 4 with that text. processDoc sorts the
 * attachments, getMessageFromFile and processFile each parse one XML file with a SAX reader and
 * its own content handler, and processFile makes the state updates.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.xml.pfr.PFRAnswerErrorReader;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionReader;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ru.priretec.pens.PensUtil;

public class ProcessErrorDoc extends AbstractProcessProc {
    public ProcessErrorDoc() {
        super("Обработка отказа");
    }

    /**
     * Обрабатывает переданный документ
     *
     * @param doc документ для обработки
     */
    public void processDoc(Doc doc) throws Exception {
        // Неподписанное вложение содержит описание пакета, остальные - текст ошибки.
        // Документам из пакета выставляется состояние с этим текстом.

        File fileDesc = null;
        String mess = null;
        // When several attachments fall into the same group, the last one iterated wins, both for
        // the description file and for the message.
        for (Iterator it = doc.getContent().getAttachList().iterator(); it.hasNext();) {
            DocAttach docAtt = (DocAttach) it.next();
            if (docAtt instanceof PFRNotSignAttach) {
                fileDesc = docAtt.getDataFile();
            } else {
                mess = getMessageFromFile(docAtt.getDataFile());
            }
        }
        // Only the description is required. If no other attachment exists, mess stays null and is
        // still passed on as the state text.
        if (fileDesc == null) {
            throw new Exception("У документа отсутствует описание пакета!");
        }
        processFile(doc, fileDesc, mess);
    }

    protected String getMessageFromFile(File dataFile) throws Exception {
        PFRAnswerErrorReader pfrAnswerErrorReader = new PFRAnswerErrorReader();
        FileInputStream inputStream = new FileInputStream(dataFile);
        try {
            XMLReader xmlReader = SAXTools.createReader(false, "");
            xmlReader.setContentHandler(pfrAnswerErrorReader);
            // The stream is closed in the inner finally whether parsing succeeds or not. Only
            // SAXParseException is rewrapped below, with line, system ID and parser message; other
            // errors pass through unchanged.
            try {
                SAXTools.parse(xmlReader, inputStream);
            } finally {
                inputStream.close();
            }
        } catch (SAXParseException ex) {
            throw new Exception(new StringBuffer("** Parsing error")
                    .append(", line ").append(ex.getLineNumber())
                    .append(", uri ").append(ex.getSystemId())
                    .append("   ").append(ex.getMessage()).toString(), ex);
        }
        return pfrAnswerErrorReader.getError();
    }

    protected void processFile(Doc doc, File dataFile, String mess) throws Exception {
        PFRPackageDescriptionReader pfrPackageDescriptionReader = new PFRPackageDescriptionReader();
        FileInputStream inputStream = new FileInputStream(dataFile);
        try {
            XMLReader xmlReader = SAXTools.createReader(false, "");

            xmlReader.setContentHandler(pfrPackageDescriptionReader);

            try {
                SAXTools.parse(xmlReader, inputStream);
            } finally {
                inputStream.close();
            }

        } catch (SAXParseException ex) {
            throw new Exception(new StringBuffer("** Parsing error")
                    .append(", line ").append(ex.getLineNumber())
                    .append(", uri ").append(ex.getSystemId())
                    .append("   ").append(ex.getMessage()).toString(), ex);
        }
        PFRPacketIn pfrPacketIn = pfrPackageDescriptionReader.getPacket();
        for (Iterator it = pfrPacketIn.getDocuments().iterator(); it.hasNext();) {
            PFRDocumentIn pfrDocument = (PFRDocumentIn) it.next();
            // One package entry may map to several local IDs, and every one of them gets the
            // state.
            java.util.List docId = PensUtil.getDocIdByPFRId(pfrDocument.getId());
            for (Iterator docIdIterator = docId.iterator(); docIdIterator.hasNext();) {
                Integer pfrDocId = (Integer) docIdIterator.next();
                Doc findDoc = PensUtil.getDoc(pfrDocId);
                // Updates are not rolled back. Documents set before a missing ID keep state 4 when
                // this exception stops the loop.
                if (findDoc == null) {
                    throw new Exception(new StringBuffer("Документ с ID ").append(pfrDocId).append(" не найден !").toString());
                }
                findDoc.setState(DocState.getDocStateByID(4), mess);
            }
        }
    }

}
