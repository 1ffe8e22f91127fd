/*
 * Handles a receipt confirmation. It finds the "PFRNotSign" packet description, parses it, and
 * decides acceptance by looking for an accepting signature on a "регистрационнаяИнформация" entry.
 * On acceptance the document behind the reply's first link gets state 3001. Otherwise it gets
 * state 3000, the user is offered a copy of it to correct, and the reply is archived.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.format.legacy.fomat190r.IPFRDocument;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionReader;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.ui.UITools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JOptionPane;

import org.xml.sax.SAXParseException;

import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;

public class ProcessAnswerDoc extends AbstractProcessProc {

    public ProcessAnswerDoc() {
        super("Обработка подтверждения получения");
    }

    @Override
    public void processDoc(Doc doc) throws Exception {
        File fileDesc = null;
        // If several attachments are typed "PFRNotSign", the last one is used.
        for (DocAttach docAtt : doc.getContent().getAttachList()) {
            if (docAtt.getAttachType().getBaseSystemName().equals("PFRNotSign")) {
                fileDesc = CommonUtils.getAttachDataFile(docAtt);
            }
        }
        // анализируем нет ли файла с описанием пакета
        if (fileDesc == null) {
            throw new Exception("У документа отсутствует описание пакета!");
        }
        processFile(doc, fileDesc);
    }

    protected void processFile(Doc doc, File dataFile) throws Exception {
        PFRPackageDescriptionReader pfrPackageDescriptionReader = new PFRPackageDescriptionReader();
        // Closed in the finally block below, even when parsing fails.
        ByteArrayInputStream is = PensUtil.getInputStream(new FileInputStream(dataFile)); 
        try {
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
        // Starts false, so a packet with no registration entries, or with no matching signature,
        // is treated as rejected.
        boolean hasSign = false;
        for (IPFRDocument item : pfrPacketIn.getDocuments()) {
            PFRDocumentIn pfrDocument = (PFRDocumentIn) item;
            if (pfrDocument.getType().equals("регистрационнаяИнформация")) {
               for (PFRSign sign : pfrDocument.getSigns()) {
                    // One sign of either type on any registration entry is enough, and later
                    // entries cannot reset the flag.
                    if (sign.getType().equals("представительПФР") 
                        || sign.getType().equals("Только директор")) {
                        hasSign = true;                        
                    }
               }
            }
        }
        if (hasSign) {
            // Only the document at link index 0 is updated, and in this branch the reply itself is
            // not moved.
            doc.getContent().getLinks().getLink(0).getLinkDoc().setState(Session.getCoreManager().getStateManager().getDocStateByID(3001), "Принят в ПФР");
        }
        else {
            // меняем статус исходному документу
            Doc linkDoc = doc.getContent().getLinks().getLink(0).getLinkDoc();
            linkDoc.setState(Session.getCoreManager().getStateManager().getDocStateByID(3000), "Отвергнут органом ПФР");
           // предлагаем клиенту исправить и исходный документ
           StringBuffer sb = new StringBuffer();
           // Absent field values become a single space, so the message reads "Страхователя  с
           // системным именем" rather than containing "null".
           String name_S = linkDoc.getContent().getField("NAME_S").getValue()!=null
                ?linkDoc.getContent().getField("NAME_S").getValue():" ";
           String systemName_S = linkDoc.getContent().getField("SYSTEMNAME_S").getValue()!=null
                ?linkDoc.getContent().getField("SYSTEMNAME_S").getValue():" ";
           String name_U = linkDoc.getContent().getField("NAME_U").getValue()!=null
                ?linkDoc.getContent().getField("NAME_U").getValue():" ";
           sb.append("Документ 'регистрационнаяИнформация' на Страхователя ").append(name_S).append(" с системным именем\n")
                .append(systemName_S)
                .append(" был отвергнут. Для выяснения причины отвержения необходимо связаться со Специалистом ")
                .append(name_U).append(".");
            // предлагаем создать копию исходного документа
            switch (showDialog(sb)) {
                case 0:
                    // копируем исходный документ
                    Doc cardRecordCopy = PensUtil.copyDoc(linkDoc);
                    // Saves the copy as a new document, while the rejected original keeps state
                    // 3000.
                    DocumentFactory.getInstance().saveDocument(cardRecordCopy);
                    break;
                case 1:
                    break;
            }
            // Archives the reply whatever the user chose in the dialog.
            PensUtil.move2Archive(doc, Session.getSession().getCurrentOrg());
       } 
    }

    /**
     * Returns the index of the chosen option, with the copy button preselected.
     */
    public int showDialog(StringBuffer logs_sb) {
        Object[] options = {"Создать копию рег.информации", "Отмена"};
        return JOptionPane.showOptionDialog(UITools.getActiveWindow(),
                logs_sb.toString(),
                "Внимание!",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[0]);
    }
}
