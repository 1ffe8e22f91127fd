/*
 * Turns a rejection document into error states on the documents it refers to. processDoc sorts the
 * attachments: the unsigned attachment is taken as the package description and every other one is
 * parsed for an error message. processFile then parses the description into a packet, looks up the
 * local document IDs for each document listed in it and sets each found document to the state with
 * ID 4, carrying that message. Both parsers are non-validating SAX readers, and a parse error is
 * rethrown with its line and URI.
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ru.priretec.pens.PensUtil;

/**
 * Обработка отказов
 */
public class ProcessErrorDoc extends AbstractProcessProc
{
    public ProcessErrorDoc()
    {
        super("Обработка отказа");
    }
    /**
     * обработать документ.
     * @param doc документ.
     */
    public void processDoc(Doc doc) throws Exception
    {
        // With several attachments of one kind, the last one in the list wins; with no message
        // attachment, mess stays null and the states are set with a null message.
        File fileDesc = null;
        String mess = null;
        // разбор всех прикриленных файлов
        for (Iterator attachIter = doc.getContent().getAttachList().iterator(); attachIter.hasNext();)
        {
            DocAttach docAtt = (DocAttach) attachIter.next();
            if (docAtt instanceof PFRNotSignAttach)
                fileDesc = docAtt.getDataFile();
            else
                mess = getMessageFromFile(docAtt.getDataFile());
        }
        // Checked after the loop, so the message is collected whatever the order of the
        // attachments.
        if (fileDesc == null)
            throw new Exception("У документа отсутствует описание пакета!");
        processFile(doc, fileDesc, mess);
    }

    /**
     * Returns the error text the handler collected during the SAX parse; the stream is closed in
     * the finally whether or not parsing succeeds.
     */
    protected String getMessageFromFile(File dataFile) throws Exception
    {
        PFRAnswerErrorReader pfrAnswerErrorReader = new PFRAnswerErrorReader();

        FileInputStream inputStream = new FileInputStream(dataFile);
        try
        {
            //creating sax parser for parsing document// false - not validate
            XMLReader xmlReader = SAXTools.createReader(false, "");
            xmlReader.setContentHandler(pfrAnswerErrorReader);
            try
            {
                //parsing document
                SAXTools.parse(xmlReader, inputStream);
            }
            finally
            {
                inputStream.close();
            }
        }
        catch (SAXParseException ex)
        {
            throw new Exception("** Parsing error" +
                ", line " + ex.getLineNumber() +
                ", uri " + ex.getSystemId() +
                "   " + ex.getMessage(), ex);
        }

        return pfrAnswerErrorReader.getError();
    }

    protected void processFile(Doc doc, File dataFile, String mess) throws Exception
    {
        PFRPackageDescriptionReader pfrPackageDescriptionReader = new PFRPackageDescriptionReader();

        // The file content is read into a byte-array stream before parsing.
        ByteArrayInputStream inputStream = PensUtil.getInputStream(new FileInputStream(dataFile));
        try
        {
            //creating sax parser for parsing document// false - not validate
            XMLReader xmlReader = SAXTools.createReader(false, "");
            xmlReader.setContentHandler(pfrPackageDescriptionReader);
            try
            {
                //parsing document
                SAXTools.parse(xmlReader, inputStream);
            }
            finally
            {
                inputStream.close();
            }
        }
        catch (SAXParseException ex)
        {
            throw new Exception("** Parsing error" +
                ", line " + ex.getLineNumber() +
                ", uri " + ex.getSystemId() +
                "   " + ex.getMessage(), ex);
        }
        // The packet is taken from the handler only after parsing has finished.
        PFRPacketIn pfrPacketIn =  pfrPackageDescriptionReader.getPacket(); // описание пакета с присланного файла
        // нашли описание пакета, теперь надо найти этот пакет в тиблице документов
        for (Iterator iterator = pfrPacketIn.getDocuments().iterator(); iterator.hasNext();)
        {
            PFRDocumentIn pfrDocument = (PFRDocumentIn) iterator.next();

            // One packet entry can map to several local IDs, each of which is updated; an empty
            // list updates nothing.
            List docId = PensUtil.getDocIdByPFRId(pfrDocument.getId());
            for (Iterator docIdIterator = docId.iterator(); docIdIterator.hasNext();)
            {
                Integer pfrDocId = (Integer) docIdIterator.next();
                Doc findDoc = PensUtil.getDoc(pfrDocId);
                // A missing document stops processing, while documents updated before it keep
                // their new state.
                if (findDoc == null)
                    throw new Exception("Документ с ID " + pfrDocId + " не найден !");
                // Проставляем статус с сообщением об ошибке
                findDoc.setState(DocState.getDocStateByID(4), mess);
            }
        }
    }
}
