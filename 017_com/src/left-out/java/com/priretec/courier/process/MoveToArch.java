/*
 * Moves a document to the current org's archive folder after the user confirms. If the document
 * type's property marks it as a main file, and the type is neither NEWCLIENT nor CARDRECORD, its
 * linked documents are moved as well. Linked main-file documents of the current org are the one
 * exception and stay put. Each move is logged, and any exception is rethrown as ECheckFailed
 * naming the target folder.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.Msg;

import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class MoveToArch extends DocListProcess {

    /**
     * Folder suffix appended to the current org's system name, which gives a path such as
     * "<org>/Архив".
     */
    public String getFolderTo() {
        return "/Архив";
    }

    public boolean execute(Doc doc) throws Exception {
        String message;
        Folder folderOut = Folder.getFolderByName(new StringBuffer().append(LocalOrg.getCurrentOrg().getSystemName()).append(getFolderTo()).toString());
        // The link list is read before anything moves, so the linked documents are taken from the
        // document's state at the start.
        List linkContent = doc.getContent().getLinkList();

        if (JOptionPane.showConfirmDialog(null,
                "Документ будет перемещен в Архив без обработки !!!\n Выполнить перенос???", "Внимание", JOptionPane.OK_CANCEL_OPTION)
                != JOptionPane.YES_OPTION) {
            // Cancelling also returns true; nothing is moved.
            return true;
        }



        try {
            // The log message is built before the move because it includes the document's current
            // folder name; built afterwards, it would name the archive instead.
            message = getLogMessage(doc);
            doc.moveToFolder(folderOut);
            Msg.logMessage(message);
            PFRDocumentProperty docProp = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
            if (docProp != null && docProp.isMainFile()) {
                if (!doc.getType().getSystemName().equals("NEWCLIENT") &&
                        !doc.getType().getSystemName().equals("CARDRECORD")) {
                    Iterator it = linkContent.iterator();
                    while (it.hasNext()) {
                        Link link = (Link) it.next();
                        if (link == null) {
                            continue;
                        }
                        Doc linkDoc = link.getLinkDoc();
                        if (linkDoc == null) {
                            Msg.logMessage(
                                    "\nПо свяязи найдей нустоц документ. Не удалось перенести его в архив");
                            continue;
                        }
                        PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
                        // Null links, links with no document, and documents without a property
                        // entry are skipped, the last two with a logged message, so one bad link
                        // does not stop the rest.
                        if (prop == null) {
                            Msg.logMessage(
                                    "\nНе удалось получить свойства документа. Невозможно осуществить перенос в архив");
                            continue;
                        }
                        // A linked main-file document stays only if its org is the current org.
                        // Main-file documents from other orgs and all non-main documents are
                        // archived.
                        if (prop.isMainFile()) {
                            if (linkDoc.getOrg().getSystemName().equals(LocalOrg.getCurrentOrg().getSystemName())) {
                                continue;
                            }
                        }
                        message = getLogMessage(linkDoc);
                        linkDoc.moveToFolder(folderOut);
                        Msg.logMessage(message);
                    }
                }
            }
        } catch (Exception ex) {
            // Documents moved before the failure are not moved back here; the exception only
            // reports the error with its message.
            throw new ECheckFailed(new StringBuffer().append("Ошибка при переносе документов в папку ")
                    .append(getFolderTo()).append("!\n").append(ex.getMessage()).toString(), ex);
        }


        return true;
    }

    private String getLogMessage(Doc doc) {
        StringBuffer message = new StringBuffer();
        message.append("\n").append("Документ ").append(doc.getType().getSystemName()).append(
                " от ").append(doc.getOrg().getSystemName()).append(", дата регистрации ").append(
                doc.getRegisterDate()).append(" перемещен из папки ").append(doc.getFolder().getName())
                .append(" в Архив.");
        return message.toString();
    }
}
