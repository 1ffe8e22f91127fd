/*
 * Moves a batch of documents into the Delayed folder, which sits under Outgone and then ToSend in
 * the current organisation's root folder. The batch execute finds that folder and builds one
 * MoveDoc. It then passes each document to execute(Doc), which moves the document and, for
 * main-file types, its eligible linked documents. NEWCLIENT documents go straight through; others
 * must first pass checkDoc. Failures are gathered as ProcessResult entries instead of stopping the
 * batch. Both execute(Doc) and ProcessRunnable depend on mv, folderOut and docsProcessResult,
 * which only the batch execute sets.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.manager.FolderManager;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.core.Log;

public class MoveToDelayed extends DocListProcess {

    public IProgressIndicator pi;
    /**
     * Holds one entry per rejected or failed document. checkDoc and ProcessRunnable append to it
     * too, so the batch execute must create it first.
     */
    public List<ProcessResult> docsProcessResult;
    protected Folder folderOut;
    protected MoveDoc mv;

    @Override
    public List<ProcessResult> execute(IProgressIndicator progressIndicator, DocIterator docIterator) throws Exception {
        this.pi = progressIndicator;
        this.docsProcessResult = new ArrayList<ProcessResult>();

        pi.setSize(docIterator.size());
        int n = 0;

        folderOut = getFolderTo();
        mv = new MoveDoc(folderOut, false);

        FolderManager folderManager = Session.getCoreManager().getFolderManager();
        // The folder manager stays in adjusting mode for the whole batch. The finally block turns
        // it off even after an exception or a cancel.
        folderManager.setValueIsAdjusting(true);
        try {
            // Cancellation is checked before each document. Documents not yet reached are skipped,
            // and the results gathered so far are returned.
            while (docIterator.hasNext() && !pi.isCancelled()) {
                Doc doc = docIterator.next();
                try {
                    // The iterator size is passed so checkDoc can tell a single selected document
                    // from part of a larger batch.
                    if (doc.getType().getSystemName().equals("NEWCLIENT") || checkDoc(doc, docIterator.size())) {
                        execute(doc);
                    }
                } catch (Exception ex) {
                    // A failing document is recorded and the loop moves on to the next one.
                    docsProcessResult.add(new ProcessResult(doc, ex));
                }
                pi.setProgress(++n);
            }
        } finally {
            folderManager = Session.getCoreManager().getFolderManager();
            folderManager.setValueIsAdjusting(false);
        }
        return docsProcessResult;
    }

    /**
     * A non-main document in a batch, for example docsCnt 3, returns false and records nothing. On
     * its own (docsCnt 1) it returns false and records an error. A sealed document records an
     * error and returns false.
     */
    public boolean checkDoc(Doc doc, int docsCnt) throws Exception {
        boolean isMainFile = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName()).isMainFile();
        if (!isMainFile && docsCnt > 1) {
            return false;
        } else if (!isMainFile && docsCnt == 1) {
            docsProcessResult.add(new ProcessResult(doc, new ECheckFailed("Операция возможна только для основного документа")));
            return false;
        }
        boolean checkFail = false;
        if (doc.isStateSealed()) {
            docsProcessResult.add(new ProcessResult(doc, new ECheckFailed("Статус документа запрещает перенос !")));
            checkFail = true;
        }
        if (isMainFile) {
            // Sealed linked documents do not change the outcome of this loop.
            for (Link link : doc.getContent().getLinkList()) {
                if (link == null) {
                    continue;
                }
                Doc linkDoc = link.getLinkDoc();
                if (linkDoc == null) {
                    continue;
                }
                if (linkDoc.isStateSealed()) {
                    // sealed linked documents do not fail the check
                }
            }
        }
        return !checkFail;
    }

    /**
     * The empty array means that in execute(Doc) no linked document is deleted; every sendable,
     * unsealed one is moved.
     */
    public String[] getDeleteLinkDoc() {
        return new String[]{};
    }

    public boolean execute(Doc doc) throws Exception {
        try {
            mv.execute(doc);
            // Linked documents are handled only for main-file types other than NEWCLIENT and
            // CARDRECORD. For any other document, only the document itself is moved.
            if (!(doc.getType().getSystemName().equals("NEWCLIENT") || doc.getType().getSystemName().equals("CARDRECORD")) && PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName()).isMainFile()) {
                boolean needUpdateLinks = false;
                List<Doc> deleteDocs = new ArrayList<Doc>(0);
                for (Link link : doc.getContent().getLinkList()) {
                    if (null == link) {
                        continue;
                    }
                    Doc linkDoc = link.getLinkDoc();
                    if (linkDoc == null) {
                        continue;
                    }
                    if (linkDoc.isStateSealed()) {
                        // sealed linked documents are left in place
                    } else if (!linkDoc.getType().canBeSended()) {
                        continue;
                    } else {
                        boolean needMove = true;
                        for (String docTypeLink : getDeleteLinkDoc()) {
                            if (linkDoc.getType().getSystemName().equalsIgnoreCase(docTypeLink)) {
                                deleteDocs.add(linkDoc);
                                needMove = false;
                                break;
                            }
                        }
                        if (needMove) {
                            mv.execute(linkDoc);
                        } else {
                            needUpdateLinks = true;
                        }
                    }
                }
                if (needUpdateLinks) {
                    // The link list is reloaded from the link manager before the matched linked
                    // documents are deleted.
                    List<Link> linkList = Session.getCoreManager().getLinkManager().getLinks(doc);
                    doc.getContent().setLinkList(linkList);
                    for (Doc doc2Delete : deleteDocs) {
                        DocumentFactory.getInstance().deleteDocument(doc2Delete, true);
                    }
                    return true;
                }
            }
            return true;
        } catch (Exception ex) {
            // Any failure is logged and rethrown as ECheckFailed naming the target folder. This
            // includes a failure moving a linked document after the main one has already moved,
            // and that earlier move is not undone.
            String msg = "Ошибка при переносе документов в папку " + folderOut.getName();
            Log.error(msg, ex);
            throw new ECheckFailed(msg + "!\n" + ex.getMessage(), ex);
        }
    }

    public Folder getFolderTo() throws SQLException {
        // Walks three levels down from the organisation's root folder, looking up each level by
        // its folder-type system name.
        return Session.getSession().getCurrentOrg().getRootFolder().
                getSubFolder(Session.getCoreManager().getFolderManager().
                        getFolderTypeBySystemName("Outgone")).
                getSubFolder(Session.getCoreManager().getFolderManager().
                        getFolderTypeBySystemName("ToSend")).
                getSubFolder(Session.getCoreManager().getFolderManager().
                        getFolderTypeBySystemName("Delayed"));
    }

    /**
     * Runs execute(Doc) for a single document and records any exception in the shared result list.
     * It relies on mv having been set by the batch execute.
     */
    public class ProcessRunnable implements Runnable {

        private Doc doc;

        public ProcessRunnable(Doc doc) {
            super();
            this.doc = doc;
        }

        @Override
        public void run() {
            try {
                execute(doc);
            } catch (Exception e) {
                docsProcessResult.add(new ProcessResult(doc, e));
            }
        }
    }
}
