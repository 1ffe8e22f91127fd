/*
 * Moves the selected statistics documents, with their linked documents, into the organisation's
 * Outgone/ToSend/Delayed folder and reports each problem as a result for that document. The
 * iterator overload drives a run: it creates the shared changeFolders set, then calls checkDoc for
 * each document and, if the check passes, execute(Doc). execute(Doc) moves the files and notifies
 * the listeners of every folder touched so far. Subclasses reuse this loop and can replace the
 * checks, the move, or only the target folder returned by getFolderTo.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.StatDocumentProperty;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.manager.FolderManager;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.Msg;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

public class MoveToDelayedStat extends DocListProcess {

    /**
     * Wraps one document so that execute(Doc) can run as a task on the enclosing process. Any
     * exception is logged and reported as that document's result instead of propagating.
     */
    public class ProcessRunnable implements Runnable {

        private Doc doc;

        public ProcessRunnable(Doc doc) {
            this.doc = doc;
        }

        @Override
        public void run() {
            try {
                MoveToDelayedStat.this.execute(doc);
            } catch (Exception e) {
                Msg.logStackTrace(e);
                MoveToDelayedStat.this.fireProcessResult(new DocProcessResult(doc, e));
            }
        }

    }

    /**
     * Progress indicator of the current run, set by the iterator overload of execute.
     */
    public IProgressIndicator pi;
    /**
     * Folders whose contents changed during this run. The set is created only by the iterator
     * overload, so execute(Doc) depends on that call having come first.
     */
    private HashSet<Folder> changeFolders;

    public List execute(IProgressIndicator pi, DocIterator docIterator) throws Exception {
        this.pi = pi;
        // Seeds the set with the target folder so that it is always among the folders notified.
        changeFolders = new HashSet<Folder>(1);
        changeFolders.add(getFolderTo());

        pi.setSize(docIterator.size());
        int count = 0;
        while (docIterator.hasNext() && !pi.isCancelled()) {
            Doc doc = docIterator.next();
            try {
                // The size of the whole selection is passed, not the position. A lone non-main
                // document is therefore reported as an error, while in a larger selection it is
                // silently skipped.
                if (checkDoc(doc, docIterator.size())) {
                    execute(doc);
                }
            } catch (Exception ex) {
                // A failure in the check or in the move is recorded for this document, and the
                // loop goes on with the next one; the progress count advances either way.
                fireProcessResult(new DocProcessResult(doc, ex));
            }
            count++;
            pi.setProgress(count);
        }
        return getDocsProcessResult();
    }

    /**
     * Returns true only when the document may be moved. Every refusal except the silent skip is
     * reported through fireProcessResult rather than thrown.
     */
    public boolean checkDoc(Doc doc, int size) throws Exception {
        boolean isMainFile = StatDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName()).isMainFile();
        if (!isMainFile && size > 1) { // Если не основной документ и в списке больше одного документа, то пропускаем этот документ
            return false;
        }

        if (!isMainFile && size == 1) { // Если не основной документ и документ единственный, то кидаем ошибку

            fireProcessResult(new DocProcessResult(doc, new ECheckFailed("Операция возможна только для основного документа")));
            return false;
        }

        boolean isError = false;

        // Если документ запрещено перемещать
        if (doc.isStateSealed()) {
            fireProcessResult(new DocProcessResult(doc, new ECheckFailed("Статус документа запрещает перенос !")));
            isError = true;
        }
        if (isMainFile && !doc.getType().getSystemName().equalsIgnoreCase("STAT_CARDRECORD")) {
            // Проверяем, связанные документы
            List<Link> linkContent = Session.getCoreManager().getLinkManager().getLinks(doc);
            for (Link link : linkContent) {
                if (link == null) {
                    continue;
                }
                Doc docLink = link.getLinkDoc();
                if (docLink != null && !docLink.isStateSealed() && !docLink.getType().canBeSended()) {
                }
            }
        }
        return !isError;
    }

    /**
     * Moves the document and, for main documents other than NEWCLIENT and STAT_CARDRECORD, each
     * linked document that is not sealed and whose type can be sent. The links are read before the
     * move. Any failure is rethrown as ECheckFailed naming the target folder.
     */
    public boolean execute(Doc doc) throws Exception {
        Doc docTo = doc;
        //Папка для перемещения "Отложено" (Исходящие/На отправку/Отложено/)
        Folder folderOut = getFolderTo();
        List<Link> linkContent = Session.getCoreManager().getLinkManager().getLinks(doc);

        try {
            // The source folder is recorded before the move, because afterwards the document
            // reports the target folder.
            changeFolders.add(doc.getFolder());
            doc.moveToFolder(folderOut);

            if (StatDocumentProperty.getInstanceByJEDocType(docTo.getType().getSystemName()).isMainFile()) {

                if (!docTo.getType().getSystemName().equals("NEWCLIENT") &&
                        !docTo.getType().getSystemName().equals("STAT_CARDRECORD")) {
                    // Перемещаем связанные документы
                    for (Link link : linkContent) {
                        if (link == null) {
                            continue;
                        }
                        Doc docLink = link.getLinkDoc();
                        // Если документ нельзя перемещать, идет на следующий
                        if (docLink != null && !docLink.isStateSealed() && docLink.getType().canBeSended()) {
                            changeFolders.add(docLink.getFolder());
                            docLink.moveToFolder(folderOut);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            throw new ECheckFailed("Ошибка при переносе документов в папку " + getFolderTo().toString() + "!\n" + ex.getMessage(), ex);
        } finally {
            // Runs on success and on failure alike, so after each document the listeners of every
            // folder recorded in this run are notified, including folders from earlier documents.
            FolderManager folderManager = Session.getCoreManager().getFolderManager();
            folderManager.setValueIsAdjusting(false);
            for (Folder changedFolder : changeFolders) {
                folderManager.fireFolderContentChanged(changedFolder);
            }
        }
        return true;
    }

    /**
     * Resolves root, then Outgone, then ToSend, then Delayed for the current organisation on every
     * call; subclasses override this to change the destination.
     */
    public Folder getFolderTo() throws SQLException {
        return Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager().getFolderManager()
                .getFolderTypeBySystemName("Outgone")).getSubFolder(Session.getCoreManager().getFolderManager()
                .getFolderTypeBySystemName("ToSend")).getSubFolder(Session.getCoreManager().getFolderManager()
                .getFolderTypeBySystemName("Delayed"));
    }
}
