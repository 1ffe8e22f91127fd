/*
 * Moves a statistics document to the current organization's Archive folder after the user
 * confirms. Each move is logged with the type, organization, registration date and source folder.
 * For main-file types other than STAT_CARDRECORD and NEWCLIENT, the linked documents are archived
 * too. checkDoc runs the pre-check that lets only main documents through.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.StatDocumentProperty;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.Msg;

import java.sql.SQLException;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Перемещение документа статистики
 * в папку Архив
 */
public class MoveToArchStat extends MoveToDelayedStat {

    public MoveToArchStat() {
    }

    /**
     * The Archive folder is looked up on each call, and the error message in execute uses the same
     * lookup.
     */
    public Folder getFolderTo() throws SQLException {
         return Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(
               Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive"));
    }
    public boolean execute(Doc doc) throws Exception {
        Folder folderOut = getFolderTo();
        String message;
        // Links are read before the dialog, so they are loaded even when the user cancels.
        List<Link> linkContent = Session.getCoreManager().getLinkManager().getLinks(doc);
        // Cancelling also returns true; nothing is moved and no error is reported.
        if (JOptionPane.showConfirmDialog(null,
                "Документ будет перемещен в Архив без обработки !!!\n Выполнить перенос???",
                "Внимание", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                try {
                    // The log text is built before the move because it records the folder the
                    // document is leaving.
                    message = getLogMessage(doc);
                    doc.moveToFolder(folderOut);
                    Msg.logMessage(message);

                    // Linked documents are archived only for main-file types other than STAT_CARDRECORD
                    // and NEWCLIENT, which are compared case-sensitively.
                    if (StatDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName()).isMainFile()
                            && !doc.getType().getSystemName().equals("STAT_CARDRECORD") && !doc.getType().getSystemName().equals("NEWCLIENT"))  {
                        for (Link link : linkContent) {
                            if (link == null) continue;
                            Doc linkDoc = link.getLinkDoc();                            
                            if (linkDoc == null) {
                                Msg.logMessage("\nПо связи найден пустой документ. Не удалось перенести его в архив");
                                continue;
                            }

                            StatDocumentProperty prop = StatDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
                            if (prop == null) {
                                Msg.logMessage("\nНе удалось получить свойства документа. Невозможно осуществить перенос в архив");
                                continue;
                            }

                            // Linked main-file documents of the current organization, matched by
                            // system name, stay where they are. A main-file document of another
                            // organization, or any non-main document, is moved and logged.
                            if (prop.isMainFile() && linkDoc.getOrg().getSystemName().equals(Session.getSession().getCurrentOrg().getSystemName()))
                                continue;

                            message = getLogMessage(linkDoc);
                            linkDoc.moveToFolder(folderOut);
                            Msg.logMessage(message);
                        }
                    }
            }catch (Exception ex) {
                // Any failure during the moves is rethrown as ECheckFailed with the target folder
                // and the cause.
                throw new ECheckFailed("Ошибка при переносе документов в папку " + getFolderTo() + "!\n" + ex.getMessage(), ex);
            }
            return true;
        }
        return true;
    }

    private String getLogMessage(Doc doc) {
        StringBuffer message = new StringBuffer("\nДокумент ");
        message.append(doc.getType().getSystemName()).append(" от ").append(doc.getOrg().getSystemName()).append(", дата регистрации ");
        message.append(doc.getRegisterDate()).append(" перемещен из папки ").append(doc.getFolder().getName()).append(" в Архив.");
        return message.toString();
    }

    /**
     * Rejects documents that are not main-file types. When size is above one the rejection is
     * silent; when size is exactly one it is reported through fireProcessResult. For example, with
     * a non-main document and size 3 the method returns false with no message. Main-file documents
     * always return true.
     */
    public boolean checkDoc(Doc doc, int size) throws Exception {
        boolean isMainFile = StatDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName()).isMainFile();
        if (!isMainFile && size > 1) return false;
        else if (!isMainFile && size == 1) {
            fireProcessResult(new DocProcessResult(doc, new ECheckFailed("Операция возможна только для основного документа")));
            return false;
        }
        if (isMainFile
                && !doc.getType().getSystemName().equalsIgnoreCase("STAT_CARDRECORD")) {
            List<Link> linkContent = Session.getCoreManager().getLinkManager().getLinks(doc);                    
            for (Link link : linkContent) {
                if (link == null) continue;
                Doc linkDoc = link.getLinkDoc();
                if (linkDoc != null && !linkDoc.isStateSealed() && !linkDoc.getType().canBeSended()) {
                }
            }
            return true;
        }
        return true;
    }
}
