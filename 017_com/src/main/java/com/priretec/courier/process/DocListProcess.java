/*
 * Runs a per-document process over a list or an iterator, and turns each document's failure into a
 * DocProcessResult instead of stopping the run. The list entry point takes the scheduler lock
 * through putSMLLock, runs the iterator loop and releases the lock in every case. It then puts the
 * lock failures ahead of the processing failures and passes every result to the single process
 * listener. Results live in the inherited docsProcessResult list, which each run clears.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.ArrayList;
import java.util.List;

public abstract class DocListProcess extends DocProcess {
    /**
     * Определяет блокировку списка документов
     */
    protected boolean documentListLocking;

    /** Gets the failures of the list run and of registerError */
    private IProcessListener processListener;

    /**
     * The loop stops early when the indicator is cancelled and leaves the rest of the documents
     * unprocessed. A failed check keeps only its message, while any other exception keeps the
     * exception itself. Returns the shared results list, not a copy.
     */
    public List execute(IProgressIndicator pi, DocIterator docIterator) throws Exception {
        docsProcessResult.clear();
        pi.setSize(docIterator.size());
        int count = 0;
        while (docIterator.hasNext() && !pi.isCancelled()) {
            Doc doc = docIterator.next();
            try {
                this.execute(doc);
            } catch (ECheckFailed ex) {
                docsProcessResult.add(new DocProcessResult(doc, ex.getMessage()));
            } catch (Exception ex) {
                docsProcessResult.add(new DocProcessResult(doc, ex));
            }
            ++count;
            pi.setProgress(count);
        }
        return docsProcessResult;
    }

    public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
        docsProcessResult.clear();
        putSMLLock(docList);
        // Copied because the iterator run clears docsProcessResult, which would otherwise drop the
        // lock failures.
        List<ProcessResult> lockResults = new ArrayList<ProcessResult>(docsProcessResult);

        List<ProcessResult> results;
        try {
            UtilDocIterator docIterator = new UtilDocIterator(docList.iterator(), docList.size());
            results = this.execute(pi, docIterator);
        } finally {
            removeSMLLock(docList);
        }
        // results is docsProcessResult itself, so getProcessResult also sees the lock failures
        // first.
        results.addAll(0, lockResults);
        for (int i = 0; processListener != null && i < results.size(); i++) {
            processListener.registerTaskError((DocProcessResult) results.get(i));
        }
        return results;
    }

    /** Stores the failure of one document as execute(IProgressIndicator, DocIterator) does. */
    protected void registerError(Doc doc, Exception ex) {
        DocProcessResult result = ex instanceof ECheckFailed ? new DocProcessResult(doc, ex.getMessage()) : new DocProcessResult(doc, ex);
        docsProcessResult.add(result);
        if (processListener != null) {
            processListener.registerTaskError(result);
        }
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void addProcessListener(IProcessListener listener) {
        processListener = listener;
    }

    public List<ProcessResult> getProcessResult() {
        return docsProcessResult;
    }

    /** Stores a failure message of one document as a failed check does. */
    protected void registerError(Doc doc, String message) {
        registerError(doc, new ECheckFailed(message));
    }
}
