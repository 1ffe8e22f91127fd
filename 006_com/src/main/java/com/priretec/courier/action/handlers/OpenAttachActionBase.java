/*
 * Opens the attachments of the documents selected in a multi-document view, one at a time. It
 * collects a result for each attachment that fails to open and reports them together at the end.
 * Which attachments open is decided by isViewAttach, which here accepts none, so subclasses that
 * override it choose the attachments.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.attach.OpenAttachProcessor;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.ArrayList;
import java.util.List;

/*
 * Открытие вложения выбранных документов
 */
public class OpenAttachActionBase implements ICommonAction {

    /**
     * Открытие вложения выбранных документов
     */
    public void execute(IActionAccess acc, IProgressIndicator pi) {
        List<ProcessResult> docsProcessResult = new ArrayList<ProcessResult>(1);
        IMultiDocActionAccess dacc = (IMultiDocActionAccess) acc;
        List<Doc> docList = dacc.getSelectedDocs();
        // With nothing selected the method returns before any report is shown, since the folder
        // for the report is taken from the first document.
        if (docList.isEmpty()) {
            return;
        }
        Folder folder = docList.get(0).getFolder();
        for (Doc doc : docList) {
            List<DocAttach> docAttaches = doc.getContent().getAttachList();
            for (DocAttach docAttach : docAttaches) {
                if (isViewAttach(docAttach)) {
                    try {
                        new OpenAttachProcessor().open(acc, docAttach.getData());
                    } catch (Exception e) {
                        // A failure does not stop the loop; the remaining attachments and
                        // documents are still tried.
                        docsProcessResult.add(new DocProcessResult(doc, e, "Ошибка открытия вложения"));
                    }
                }
            }
        }
        HandlerUtils.showProcessResult(folder, acc, docsProcessResult);
    }

    public boolean isViewAttach(DocAttach docAttach) {
        return false;
    }
}
