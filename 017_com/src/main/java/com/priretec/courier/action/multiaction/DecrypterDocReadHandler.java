/*
 * Stores each document read from a decrypted packet. A document is moved into the receiving
 * organization's Income folder, given a state and possibly an owner, saved, cached, and written to
 * the event history. It is then added to the receive batch for its sender, receiver and file name,
 * and the listener is told. The caller must call setCurrentFile before any document from a file is
 * read, because the file name is used for history, batch lookup and listener calls.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserRoute;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.courier.format.handler.DefaultDocReadHandler;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.FolderContentChangedMessage;
import com.priretec.util.EDBObjectNotFound;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class DecrypterDocReadHandler extends DefaultDocReadHandler {

    private DocState received;
    private Folder incomeFolder;

    /**
     * Set by the caller for each packet; stays null until setCurrentFile is called, and docReaded
     * or badDocReaded would then fail on getName.
     */
    private File currentFile;

    private ExternalOrg from;
    private LocalOrg to;

    private IDecryptProcessListener listener;

    public DecrypterDocReadHandler(ExternalOrg from, LocalOrg to,
            IDecryptProcessListener listener) throws SQLException {
        this.from = from;
        this.to = to;
        this.listener = listener;

        FolderType type = FolderType.getFolderTypeBySystemName("Income");
        incomeFolder = to.getRootFolder().getSubFolder(type);
        // Looked up once per handler and shared by all documents it stores.
        received = DocState.getDocStateByID(12);
    }

    public void docReaded(Doc doc) throws Exception {
        doc.setFolder(incomeFolder);

        // state 13 is kept as read, any other becomes "received"
        DocState state = doc.getState();
        if (state == null || state.getDBID() != 13) {
            doc.setState(received);
        }

        setOwnerForDoc(doc);

        // History, batch and listener steps run only after the save succeeds; an exception from
        // save skips all of them.
        doc.save();
        DocumentFactory.getInstance().registerDocumentInCache(doc);

        EventsHistory.addDocHistoryRecord(doc, EventType.DECRYPTDOC,
                currentFile.getName(), "");

        addDocumentToReceiveBatch(doc);
        listener.newDocFromFile(from, to, currentFile.getName(), doc);
    }

    /**
     * Documents from the same file end up in one batch: the first one creates and saves the batch,
     * and later ones find it by sender, receiver and file name.
     */
    private void addDocumentToReceiveBatch(Doc doc) throws SQLException {
        ReceiveBatch currentBatch;
        try {
            currentBatch = ReceiveBatch.getReceiveBatchByFile(
                    from, to, currentFile.getName());
        } catch (EDBObjectNotFound ex) {
            currentBatch = new ReceiveBatch(from, to, currentFile.getName());
            currentBatch.save();
        }

        currentBatch.addDocument(doc);
    }

    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
    }

    /**
     * A null owner leaves any existing owner in place, and any exception from the lookup is
     * swallowed, so a failed owner lookup never stops the document from being stored.
     */
    private void setOwnerForDoc(Doc doc) {
        try {
            User owner = UserRoute.getUserByDocTypeAndClient(
                    doc.getType(), doc.getOrg());
            if (owner != null) {
                doc.setOwner(owner);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The listener hears about the bad document before the default handling runs.
     */
    public void badDocReaded(Doc doc, List causeErrors) throws Exception {
        listener.badDocFromFile(from, to, currentFile.getName(), doc, causeErrors);
        super.badDocReaded(doc, causeErrors);
    }

    public void fireFolderContentChanged() {
        SMLManager smlManager = SMLManager.getInstance();
        // Publishing is skipped entirely when SML is not in use.
        if (smlManager.isWorkWithSML()) {
            smlManager.publishMessage(new FolderContentChangedMessage(
                    incomeFolder));
        }
    }
}
