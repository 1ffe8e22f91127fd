/*
 * Handles a rejection reply for a sent packet. It takes the packet description from the attachment
 * typed "PFRNotSign" and the error text from the other attachments. Every local document that
 * matches a document ID in the packet is set to state 4 with that text. A dialog tells the user
 * about each rejected registration record, and the reply is then moved to the org's
 * "Входящие/Описание ошибки" folder. The description must be found and fully processed before the
 * move, so any failure leaves the reply where it was.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.format.legacy.fomat190r.IPFRDocument;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.xml.jaxb.AnswerError;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionReader;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.ui.UITools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JOptionPane;

import org.xml.sax.SAXParseException;

import ru.priretec.core.xml.Jaxb;
import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;

public class ProcessErrorDoc extends AbstractProcessProc {

    /**
     * Passes the processor's display name to the base processor.
     */
    public ProcessErrorDoc() {
        super("Обработка отказа");
    }

    @Override
    public void processDoc(Doc doc) throws Exception {
        // Both stay null until an attachment of the matching kind is found.
        File fileDesc = null;
        String mess = null;
        for (DocAttach docAtt : doc.getContent().getAttachList()) {
            // Each attachment not typed "PFRNotSign" is parsed as an AnswerError. If there are
            // several, the description of the last one wins, and with none the state is set with a
            // null message.
            if (docAtt.getAttachType().getBaseSystemName().equals("PFRNotSign")) {
                fileDesc = CommonUtils.getAttachDataFile(docAtt);
            } else {
                mess = getMessageFromFile(CommonUtils.getAttachDataFile(docAtt));
            }
        }
        // анализируем нет ли файла с описанием пакета
        if (fileDesc == null) {
            // Thrown before any state change, so nothing is updated or moved.
            throw new Exception("У документа отсутствует описание пакета!");
        }
        // Runs before the folder move, so an exception here keeps the reply out of the error
        // folder.
        processFile(fileDesc, mess);
        // перемещаем в каталог "Входящие/Описание ошибки"
        PensUtil.move2Folder(doc, Session.getCoreManager().getFolderManager().getFolderByName(Session.getSession().getCurrentOrg().getSystemName() + "/Входящие/Описание ошибки"));
    }

    protected String getMessageFromFile(File dataFile) throws Exception {
        // Unmarshals the whole file as an AnswerError and keeps only its description.
        String mess = ((AnswerError) Jaxb.read(AnswerError.class, dataFile)).getDescription();
        return mess;
    }

    protected void processFile(File dataFile, String mess) throws Exception {
        PFRPackageDescriptionReader pfrPackageDescriptionReader = new PFRPackageDescriptionReader();
        // The file is read through PensUtil into a byte stream, which the finally block below
        // closes whether or not parsing succeeds.
        ByteArrayInputStream is = PensUtil.getInputStream(new FileInputStream(dataFile));
        try {
            // The SAX pass fills the reader, and its packet is only read after parsing succeeds.
            Sax.read(is, pfrPackageDescriptionReader);
        } catch (SAXParseException ex) {
            // пересоздаем новое исключение, добавляя номер строки
            throw new Exception(
                    new StringBuffer("** Parsing error")
                    .append(", line ").append(ex.getLineNumber())
                    .append(", uri ").append(ex.getSystemId())
                    .append("   ").append(ex.getMessage()).toString(), ex);
        } finally {
            is.close();
        }
        PFRPacketIn pfrPacketIn = pfrPackageDescriptionReader.getPacket();
        // перебираем все документы из файла
        for (IPFRDocument item : pfrPacketIn.getDocuments()) {
            PFRDocumentIn pfrDocument = (PFRDocumentIn) item;
            // One packet entry may match several local documents, and every match gets the same
            // state and message.
            DocIterator pfrDocIt = PensUtil.getDocsByPFRDocId(pfrDocument.getId());
            // перебираем все найденные документы по PFRDocId
            while (pfrDocIt.hasNext()) {
                Doc findDoc = pfrDocIt.next();
                // A null result aborts the whole run, but documents already updated keep their new
                // state.
                if (findDoc == null) {
                    throw new Exception("Документ не найден !");
                }
                // для всех найденных документов меняем статус
                findDoc.setState(Session.getCoreManager().getStateManager().getDocStateByID(4), mess);
                // если документ на регистрационную информацию - сообщить об отказе в регистрации 
                if (findDoc.getType().getSystemName().equals("CARDRECORD")) {
                    // A missing field value falls back to a single space so the dialog text still
                    // builds.
                    String name_S = findDoc.getContent().getField("NAME_S").getValue() != null
                            ? findDoc.getContent().getField("NAME_S").getValue() : " ";
                    String systemName_S = findDoc.getContent().getField("SYSTEMNAME_S").getValue() != null
                            ? findDoc.getContent().getField("SYSTEMNAME_S").getValue() : " ";
                    // Modal dialog, shown once per matched CARDRECORD document, so several matches
                    // block processing several times.
                    JOptionPane.showMessageDialog(UITools.getActiveWindow(),
                            new StringBuilder().append("Документ \"регистрационнаяИнформация\" на Страхователя ")
                            .append(systemName_S).append(" ").append(name_S).append(" был отвергнут.")
                            .append("\n").append("Причину отвержения смотри во вложении документа \"описаниеОшибки\"")
                            .toString(), "Внимание!", JOptionPane.INFORMATION_MESSAGE);                    
                }
             }
        }
    }
}
