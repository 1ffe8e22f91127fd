/*
 * Handles mail receipt documents in the 190R format. Sending only wraps the document in a batch
 * through createSendBatch, and answer creation and main-state changes do nothing. On receiving,
 * linkDocs parses every signed attachment with one shared PFRMailAnswerReader and takes the mail
 * identifier it collected. It then finds the local documents with that identifier, links the
 * receipt to each one and moves each to state 5 unless it is already in state 4 or 6.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.pfr.PFRMailAnswerReader;
import com.priretec.util.xml.SAXTools;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ru.priretec.pens.PensUtil;

public class PFRFileFormatMailAnswer190R extends PFRFileFormatMain190R {

    protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {
        return createSendBatch(doc);
    }

    public void createAnswerDoc(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop) throws Exception {
    }

    public void setMainDocState(Doc doc,PFRDocumentProperty prop) throws Exception {
    }

    public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {
        // One reader is shared across all attachments, so the mail ID read after the loop reflects
        // its accumulated parse state.
        PFRMailAnswerReader mailAnswerReader = new PFRMailAnswerReader();

        //Итератор по вложениям документа
        Iterator it = mainDoc.getContent().getAttachList().iterator();
        while (it.hasNext())
        {
            DocAttach docAttach=(DocAttach)it.next();
            if (docAttach instanceof PFRNotSignAttach) continue;

            // Входной поток данных
            FileInputStream inputStream = new FileInputStream(docAttach.getDataFile());
            try
            {
                // XMLReader - XML парсер
                XMLReader xmlReader = SAXTools.createReader(false, "");
                //ContentHandler будет получать события от парсера
                xmlReader.setContentHandler(mailAnswerReader);
                try
                {
                    SAXTools.parse(xmlReader, inputStream);
                }
                finally
                {
                    inputStream.close();
                }
            }
            catch (SAXParseException ex) {
                // Only SAX parse errors are rewrapped, with the line number and system id; other
                // exceptions propagate unchanged.
                throw new Exception("** Parsing error" +
                        ", line " + ex.getLineNumber() + ", uri " + ex.getSystemId() + "   " + ex.getMessage(), ex);
            }

       }
       // An empty identifier aborts processing before any lookup or link is made.
       String mailID=mailAnswerReader.getMailID();
       if (mailID.length() == 0) {
         throw new Exception("отсутствует тег идентификаторПисьма в документе письмоКвитанция");
       }

       //находим id документа по идентификатору письма
       List docId = PensUtil.getDocIdByPFRId(mailID);

       for (Iterator docIdIterator = docId.iterator(); docIdIterator.hasNext(); ) {
           Integer pfrDocId = (Integer) docIdIterator.next();
           Doc findDoc = PensUtil.getDoc(pfrDocId);
           // A missing document aborts the loop, but links already saved for earlier ids remain.
           if (findDoc==null) {
             throw new Exception("Принят ответ, на не отправляемый документ. Документ с ID "+pfrDocId+" не найдент !");
           }
           PensUtil.createLink(mainDoc, findDoc);
           findDoc.getContent().getLinks().save();

           //Если документ не в состоянии 4 или 6, перевести его в состояние 5
           if (findDoc.getState().getDBID() != 4 && findDoc.getState().getDBID() != 6) {
             findDoc.setState(DocState.getDocStateByID(5));
           }
       }
    }

    protected String getDefaultAttachName() {
       return "MailAnswer.xml";
    }
}
