/*
 * Runs the concrete execute(Doc) over a list, one document at a time, until the progress indicator
 * is cancelled or the list ends. A document whose execute returns false is removed from the
 * caller's list. This includes every document reached after cancelProcess is set. A document that
 * throws stays in the list, and its error goes to the inherited result list.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.DocListProcess;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.Iterator;
import java.util.List;

/**
 * @see com.priretec.courier.process.DocListProcess#execute(IProgressIndicator, List)
 */
public abstract class AbstractDocListProcess extends DocListProcess {

    /** Индикатор прерывания процесса */
    private boolean cancelProcess;

    @Override
    public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
        int count = 0;
        cancelProcess = false;
        Iterator<Doc> it = docList.iterator();
        while (!pi.isCancelled() && it.hasNext()) {
            Doc doc = it.next();
            try {
                // Once cancelProcess is true, the remaining documents are not executed but are
                // still removed and counted.
                boolean result = cancelProcess ? false : execute(doc);
                if (!result) {
                    it.remove();
                }
            }
            catch(ECheckFailed ex) {
                registerError(doc, ex);
            }
            catch(Exception ex) {
                registerError(doc, ex);
            }
            // Progress is the count of documents reached, for example 3 after the third, whether
            // it succeeded, failed or was skipped.
            pi.setProgress(++count);
        }
        return getDocsProcessResult();
    }

    /** Records the document's failure among the results: a failed check by its message. */
    protected void registerError(Doc doc, Exception ex) {
        docsProcessResult.add(ex instanceof ECheckFailed ? new DocProcessResult(doc, ex.getMessage()) : new DocProcessResult(doc, ex));
    }

    public boolean isCancelProcess() {
        return cancelProcess;
    }

    public void setCancelProcess(boolean cancelProcess) {
        this.cancelProcess = cancelProcess;
    }
}
