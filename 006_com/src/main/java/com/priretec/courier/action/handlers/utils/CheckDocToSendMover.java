/*
 * Moves each document in docList, together with the list MoveDocUtils.getDocAndLinkDocList returns
 * for it, into the current organization's "ToSend" folder, but only after the whole group passes
 * checkDoc. checkDoc runs a module-specific check on each document of the group, loaded by
 * reflection and then cached. It also requires each document's destination organizations to match
 * the head document's. Problems are registered with the shared ProcessResultCollector, which also
 * listens to each MoveDoc, so check errors and move results end up in one place. run reports
 * progress once per head document.
 */
package com.priretec.courier.action.handlers.utils;

import com.priretec.courier.action.handlers.ICommonActionSend;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.process.UtilDocIterator;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.MoveDocUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CheckDocToSendMover implements IPIRunnable {
    private final List<Doc> docList;
    private final ProcessResultCollector collector;
    /**
     * Stays null until the module class is instantiated, so a class that cannot be loaded is
     * looked up again for every document.
     */
    private ICommonActionSend iCommonAction = null;

    public CheckDocToSendMover(ProcessResultCollector collector, List<Doc> docList) {
        this.collector = collector;
        this.docList = docList;
    }

    /**
     * Returns true only if no document produced an error; after a failure the loop keeps checking
     * so that all problems are reported.
     */
    private boolean checkDoc(List<Doc> docList, Doc headDoc) {
        String headDocName = headDoc.getType().getName();
        List<DocDestination> docDestinations = new ArrayList<DocDestination>(1);
        try {
            // If the head document's destinations cannot be read, the group fails at once and no
            // linked document is checked.
            docDestinations = Session.getCoreManager().getDocDestinationManager()
                    .getDestinations(headDoc);
        } catch (SQLException ex) {
            collector.registerTaskError(new ProcessResult(headDoc,
                    "Ошибка получения адресатов документа: " + ex.getMessage()));
            return false;
        }
        List<ExternalOrg> mainDestExtOrgs = getExtrenalOrgsList(docDestinations);
        boolean isCheck = true;
        for (Doc linkDoc : docList) {
            ProcessResult processResult = null;
            if (iCommonAction == null) {
                // The class name is the fixed prefix plus the current organization's module name;
                // module "X" gives SendPrepareActionX.
                String moduleName = OrgLoaderService.getInstance()
                        .getModuleName(Session.getSession().getCurrentOrg());
                try {
                    iCommonAction = (ICommonActionSend) Class.forName(
                            "com.priretec.courier.action.handlers.SendPrepareAction" + moduleName).newInstance();
                    processResult = iCommonAction.checkDoc(linkDoc);
                } catch (Exception ex) {
                    // No class means no module check; a check that fails is an error.
                    if (iCommonAction != null)
                        processResult = new ProcessResult(linkDoc, ex);
                }
            } else {
                processResult = iCommonAction.checkDoc(linkDoc);
            }
            // A null result means the document passed the module check.
            if (processResult != null)  {
                collector.registerTaskError(processResult);
                isCheck = false;
            }
            List<DocDestination> linkDocDectinations = new ArrayList<DocDestination>(1);
            try {
                linkDocDectinations = Session.getCoreManager()
                        .getDocDestinationManager().getDestinations(linkDoc);
            } catch (SQLException ex) {
                collector.registerTaskError(new ProcessResult(linkDoc,
                        "Ошибка получения адресатов документа: " + ex.getMessage()));
                isCheck = false;
                // Skips the destination comparison for this document, since there is nothing to
                // compare.
                continue;
            }
            // The counts must match before membership is checked; a head document with orgs A,B
            // fails against a linked one with A,B,B here.
            if (linkDocDectinations.size() != docDestinations.size()) {
                collector.registerTaskError(new ProcessResult(linkDoc, 
                        "Количество адресатов в документе не соответствует количеству адресатов в документе \"" + headDocName + "\""));
                isCheck = false;
                continue;
            }
            List<ExternalOrg> linkDestExtOrgs = getExtrenalOrgsList(linkDocDectinations);
            // Checks only that each head org appears in the linked list, using equals; with head
            // A,A and linked A,B the check passes, while head A,B against linked A,A registers one
            // error for the missing B.
            for (ExternalOrg mainDocDest : mainDestExtOrgs)
                if (linkDestExtOrgs.contains(mainDocDest) == false) {
                    collector.registerTaskError(new ProcessResult(linkDoc, 
                            "Адресаты в документе не соответствуют адресатам в документе \"" + headDocName + "\""));
                    isCheck = false;
                }
        }
        return isCheck;
    }
    
    /**
     * Keeps order and duplicates, giving one entry per destination.
     */
    private List<ExternalOrg> getExtrenalOrgsList(List<DocDestination> destinations)  {
        List<ExternalOrg> externalOrgs = new ArrayList<ExternalOrg>(1);
        for (DocDestination docDestination : destinations)
            externalOrgs.add(docDestination.getTargetOrg());
        return externalOrgs;
    }

    public void run(IProgressIndicator pi) throws Throwable {
        pi.setProcessedInfo("Перемещение документов на отправку");
        pi.setSize(docList.size());
        int i = 0;
        for (Doc doc : docList) {
            List<Doc> moveDocList = MoveDocUtils.getDocAndLinkDocList(doc);
            // A group that fails checkDoc is skipped without moving any of its documents; the
            // "ToSend" folder is looked up again for each group that passes.
            if (checkDoc(moveDocList, doc)) {
                FolderType archFolderType = Session.getCoreManager().getFolderManager().
                    getFolderTypeBySystemName("ToSend");
                Folder folder = Session.getSession().getCurrentOrg().getRootFolder().
                    getSubFolder(archFolderType);
                MoveDoc mover = new MoveDoc(folder, false);
                mover.addProcessListener(collector);
                mover.execute(pi, new UtilDocIterator(moveDocList.iterator(), moveDocList.size()));
            }
            // Passes the value before the increment, so progress runs from 0 for the first
            // document to size minus 1 for the last.
            pi.setProgress(i++);
        }
    }
}
