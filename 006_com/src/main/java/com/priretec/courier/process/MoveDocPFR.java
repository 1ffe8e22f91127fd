/*
 * Runs the inherited per-document step over each document from an iterator together with its
 * linked documents. execute sets the folder manager's value-adjusting flag around the whole run
 * and clears it in finally, even when the run throws. executeFromSuperClass walks the iterator,
 * records any failure against the iterated document and advances the progress indicator once per
 * document.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.manager.FolderManager;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.MoveDocUtils;

import java.util.ArrayList;
import java.util.List;

public class MoveDocPFR extends MoveDoc {

    protected Folder targetFolder;
    protected Folder sourceFolder;
    protected FolderACL acl;

    public MoveDocPFR(Folder target) throws Exception {
        super(target);
    }

    public MoveDocPFR(Folder target, boolean userMove) throws Exception {
        super(target, userMove);
    }

    public List<ProcessResult> execute(IProgressIndicator pi, DocIterator docIterator) throws Exception {

        List<ProcessResult> result = new ArrayList<ProcessResult>(1);
        FolderManager folderManager = Session.getCoreManager().getFolderManager();

        folderManager.setValueIsAdjusting(true);
        try {
            result.addAll(executeFromSuperClass(pi, docIterator));
        }
        finally {
            folderManager.setValueIsAdjusting(false);
        }
        return result;
    }

    public List<ProcessResult> executeFromSuperClass(IProgressIndicator pi, DocIterator docIterator)
        throws Exception
    {
       pi.setSize(docIterator.size());
       int count = 0;
       // Stops early on cancel; documents not yet reached get no result and no progress step.
       while (docIterator.hasNext() && !pi.isCancelled()) {
          Doc doc = docIterator.next();
          List<Doc> docs = new ArrayList<Doc>();
          docs.add(doc);
          List<Doc> docWithLinks = MoveDocUtils.getDocAndLinkDocList(docs);

          try {
             // The first failing item ends this group, so later linked documents are skipped and
             // the error is booked under the iterated document, not the failing item.
             for (Doc docItem : docWithLinks) {
                execute(docItem);
             }
          } catch (ECheckFailed ex) {
             registerError(doc, ex);
          } catch (Exception ex) {
             registerError(doc, ex);
          }
          pi.setProgress(++count);
       }
       return getProcessResult();
    }
}
