/*
 * Runs batch processing of documents in a local organisation's Income folder as a background task.
 * run builds a folder selector narrowed by optional document type names and by two document
 * states. It iterates the matching document IDs through IncomeDocProcess in batches and routes
 * each result to a handler. The default handler reports non-null results as task errors, and
 * setProcessResultHandler can replace it. After processing, whether it succeeds or not, the
 * iterator is closed and a folder-change message is published when SML messaging is active.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocStateSelectCondition;
import com.priretec.courier.grouping.DocTypeSelectCondition;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.IncomeDocProcess;
import com.priretec.courier.process.ProcessResultHandler;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.FolderContentChangedMessage;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.task.TaskFailed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ProcessIncomingTask extends CourierCoreTask {
    public static final String TASK_DESCRIPTION = "Обработка входящих";
    /**
     * Number of documents passed to IncomeDocProcess per batch.
     */
    private static final int DEFAULT_BATCHSIZE = 256;

    protected FolderType folderType;
    /**
     * Holds system names of document types. The empty default means no type filter.
     */
    private Collection docTypes = Collections.EMPTY_LIST;
    protected int      batchSize   = DEFAULT_BATCHSIZE;
    protected ProcessResultHandler handler;

    protected LocalOrg localOrg;
    protected IActionAccess acc;

    public ProcessIncomingTask() throws Exception {
        super( TASK_DESCRIPTION);
        this.folderType = FolderType.getFolderTypeBySystemName("Income");
        handler = new IncomingProcessResultHandler();
    }

    public void setDocTypes( Collection docTypes) {
        this.docTypes = docTypes;
    }

    public void setLocalOrg(LocalOrg localOrg) {
        this.localOrg = localOrg;
    }

    public void setActionAccess(IActionAccess acc) {
        this.acc = acc;
    }

    /**
     * setLocalOrg must be called first, because the Income folder is looked up from localOrg. Any
     * exception is rethrown as TaskFailed.
     */
    public void run() {
        try {
            IncomeDocProcess process = new IncomeDocProcess("IncomeDocProcess");

            Folder incomeFolder = localOrg.getRootFolder().getSubFolder(folderType);
            FolderSelectCriteria selector = prepareSelector(incomeFolder);

            DocIterator iter = selector.getDocIDIterator(false);
            try {
                process.execute(iter, handler, this.batchSize, indicator );
            } finally {
                iter.close();
                SMLManager smlManager = SMLManager.getInstance();
                if( smlManager.isWorkWithSML()) {
                    smlManager.publishMessage( new FolderContentChangedMessage( incomeFolder));
                }
            }
        } catch ( Exception e) {
            throw new TaskFailed( e);
        }
    }

    protected FolderSelectCriteria prepareSelector( Folder folder) throws Exception {
        FolderSelectCriteria selector = new FolderSelectCriteria( folder);
        List vTypes = new ArrayList();
        // Names with no matching DocType are dropped. For example, names A and B where only A is
        // known give a condition with one type.
        if ( !docTypes.isEmpty()) {
            Iterator ti = docTypes.iterator();
            while ( ti.hasNext()) {
                DocType type = DocType.getDocTypeBySystemName((String) ti.next());
                if ( type != null) {
                    vTypes.add( type);
                }
            }
            selector.addSelectCondition(
                new DocTypeSelectCondition( vTypes));
        }

        // document states picked up for incoming processing
        List states = new ArrayList();
        // Only documents whose state has ID 12 or 9 are selected, in addition to any type
        // condition.
        states.add( DocState.getDocStateByID( 12));
        states.add( DocState.getDocStateByID( 9));
        selector.addSelectCondition(
            new DocStateSelectCondition( states));

        return selector;
    }

    public void setProcessResultHandler( ProcessResultHandler handler) {
        this.handler = handler;
    }

    private class IncomingProcessResultHandler
                                             extends IncomingProcessResultAdapter {
        /**
         * A null result means there is nothing to report. Any other result becomes a task error.
         */
        protected void handleResult(DocProcessResult res, Doc doc ) {
            if ( res != null ) {
                fireTaskError( res);
            }
        }
    }

}
