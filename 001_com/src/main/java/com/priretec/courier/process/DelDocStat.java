/*
 * Deletes a statistics document together with its linked documents in two stages. A document
 * outside Trash is moved there, unless its own state or a linked document's state is sealed. A
 * document already in Trash is deleted for good after the user confirms. Linked documents of the
 * current organization follow only when the type is a main-file type other than
 * STAT_REPORT_SPECIFY and STAT_CARDRECORD.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.StatDocumentProperty;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Удаление документов Стат
 *
 */
public class DelDocStat extends MoveToDelayedStat {

        /**
     * Включить/выключить диалог подтверждения удаления письма
     */
    private boolean isViewQuest = true;
 
    public DelDocStat() {
    }

    public boolean execute(Doc doc) throws Exception {
        Folder folderOut = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Trash"));
        // Marks the second stage: the document already lies in this organization's Trash folder.
        boolean folderDelete  = doc.getFolder().equals(folderOut);
        // Sealed states only block the move to Trash; a document already in Trash skips this
        // check.
        if (!folderDelete && doc.isStateSealed()) throw new ECheckFailed("Статус документа запрещает удаление !");
        List<Link> linkContent = new ArrayList<Link>();
        // For the two excluded types the link list stays empty, so the later loop over linked
        // documents does nothing.
        if (!doc.getType().getSystemName().equalsIgnoreCase("STAT_REPORT_SPECIFY")
                && !doc.getType().getSystemName().equalsIgnoreCase("STAT_CARDRECORD")) {
            linkContent = Session.getCoreManager().getLinkManager().getLinks(doc);
            for (Link link : linkContent) {
                Doc linkDoc = link.getLinkDoc();
                // The organization is compared by reference, and only linked documents that pass
                // this check are checked for a sealed state.
                if (linkDoc != null && linkDoc.getOrg() == Session.getSession().getCurrentOrg()) {
                   if (!folderDelete && linkDoc.isStateSealed()) {
                        throw new ECheckFailed("У документа \"" + linkDoc.getType().getName().trim() + "\" статус запрещает удаление !");
                    }
                }
            }
        }
        boolean confirm = false;
        try {
            if (!folderDelete) {
                doc.moveToFolder(folderOut);
            }
            else {
                if (isViewQuest) {
                    confirm = (JOptionPane.showConfirmDialog(null, "Удалить документ \"" + doc.getType().getName() + "\" ?", "Внимание",
                            JOptionPane.OK_CANCEL_OPTION)) == JOptionPane.OK_OPTION;
                    if (confirm) {
                        doc.delete();
                    }
                }
            }
            // The type property may be null, in which case linked documents are neither moved nor
            // deleted.
            StatDocumentProperty property = StatDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
            if (property != null && property.isMainFile()
                    && !doc.getType().getSystemName().equalsIgnoreCase("STAT_REPORT_SPECIFY")
                    && !doc.getType().getSystemName().equalsIgnoreCase("STAT_CARDRECORD")) {
                for (Link link : linkContent) {
                    Doc linkDoc = link.getLinkDoc();
                    if (linkDoc != null && linkDoc.getOrg() == Session.getSession().getCurrentOrg()) {
                        if (!folderDelete) {
                            linkDoc.moveToFolder(folderOut);
                        }
                        else {
                            if (confirm && folderDelete) {
                                linkDoc.delete();
                            }
                        }
                    }
                }
            }


        }catch (Exception ex) {
            Msg.logStackTrace(ex);
            throw new ECheckFailed("Ошибка при удалении документов !");
        }
         return true;
    }


}
