/*
 * Moves documents, and for main documents their sendable linked documents, into the folder that
 * getFolderTo resolves: by default Outgone, then ToSend, then Delayed under the current
 * organisation's root. execute(pi, di) walks the iterator and calls checkDoc and then execute(doc)
 * for each document. Failures go into the inherited docsProcessResult list, which it returns.
 * Subclasses reuse this loop and override getFolderTo to change the target, or checkDoc and
 * execute(doc) to change the rules.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.Msg;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class MoveToDelayed extends DocListProcess {

    /**
     * Results are cleared first, so the returned list holds only this run's failures. A cancel
     * stops before the next document and leaves documents already moved where they are.
     */
    public List execute(IProgressIndicator pi, DocIterator di) throws Exception { 
        this.pi = pi;
        Doc doc = null;
        docsProcessResult.clear();
        
        pi.setSize(di.size());
        int i=0;
        
        while (di.hasNext() && !pi.isCancelled()) {
            doc = di.next();
            
            try {
                // The batch size tells checkDoc whether a single document was chosen. Within a
                // larger group a non-main document is skipped silently; when it is alone, the
                // refusal is recorded.
                if (checkDoc(doc, di.size()))
                    execute(doc);
            } catch (Exception e) {
                // A failure is recorded for this document and the loop goes on, so one bad
                // document does not stop the rest.
                docsProcessResult.add(new DocProcessResult(doc, e));
            } 

            // Progress advances for every document, whether it was skipped, moved or failed.
            pi.setProgress(++i);   
        } //while

        return docsProcessResult;
    }
    
    public boolean checkDoc(Doc doc, int docListSize) throws Exception {
        boolean isMainFile = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName()).isMainFile();

        if (!isMainFile && docListSize>1)
            return false;
            
        if (!isMainFile && docListSize==1) {
            docsProcessResult.add(new DocProcessResult(doc, new ECheckFailed("Операция возможна только для основного документа")));
            return false;
        }    
        
        // A sealed document is refused, but the refusal is only recorded here and the method
        // returns normally.
        boolean noError = true;
                
        // do not execute, if doc is in readonly mode
        if (doc.isStateSealed()) {
            docsProcessResult.add(new DocProcessResult(doc, new ECheckFailed("Статус документа запрещает перенос !")));
            noError = false;
        }    
        
        if (isMainFile) {
            List linkList = doc.getContent().getLinkList(); 
            Iterator it = linkList.iterator();
            while (it.hasNext()) {
                Link link = (Link) it.next();
                if (link==null)
                    continue;
                Doc linkDoc = link.getLinkDoc();

                if (linkDoc!=null && !linkDoc.isStateSealed() && linkDoc.getType().canBeSended() ) {
                }
            }
        }

        return noError;
    }

    public boolean execute(Doc doc) throws Exception {
        Folder docListFolder = getFolderTo();

        // The link list is read before the main document moves.
        List linkList = doc.getContent().getLinkList(); 

        try {
            doc.moveToFolder(docListFolder);
            PFRDocumentProperty p = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
            // Only main documents carry their links along, and NEWCLIENT and CARDRECORD main
            // documents move alone. Null, sealed and non-sendable links stay where they are.
            if (p.isMainFile() && !doc.getType().getSystemName().equals("NEWCLIENT") && !doc.getType().getSystemName().equals("CARDRECORD")) {
                Iterator it = linkList.iterator();
                while (it.hasNext()) {
                    Link link = (Link) it.next();
                    if (link==null)
                        continue;
                    Doc linkDoc = link.getLinkDoc();
                    if (linkDoc!=null && !linkDoc.isStateSealed() && linkDoc.getType().canBeSended() ) {
                        linkDoc.moveToFolder(docListFolder);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // This also covers failures that happen after the main document has already moved. The
            // batch loop records the wrapped exception for this document.
            throw new ECheckFailed("Ошибка при переносе документов в папку "+docListFolder.getName()+"!\n"+e.getMessage(), e);
        }
            
    }
    
    /**
     * Each step looks up a folder type by its system name and descends one level below the
     * organisation root.
     */
    public Folder getFolderTo() throws SQLException {
        FolderType OutGoneFolderType = FolderType.getFolderTypeBySystemName("Outgone");
        Folder outFolder = LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(OutGoneFolderType);

        FolderType ToSendFolderType = FolderType.getFolderTypeBySystemName("ToSend");
        outFolder = outFolder.getSubFolder(ToSendFolderType);

        FolderType DelayedFolderType = FolderType.getFolderTypeBySystemName("Delayed");
        outFolder = outFolder.getSubFolder(DelayedFolderType);

        return outFolder;
    }

    /**
     * Runs execute(doc) for one document as a Runnable. Failures are logged and added to the
     * enclosing instance's docsProcessResult, which is the same list the batch loop returns.
     */
    public class ProcessRunnable implements Runnable {
        private Doc doc;
        public ProcessRunnable(Doc doc) {
            this.doc = doc;
        }

        public void run() {
            try {
                execute(doc);    
            } catch (Exception e) {
                Msg.logStackTrace(e);
                docsProcessResult.add(new DocProcessResult(doc, e));
            } 
        } //run
    }//ProcessRunnable
    
    /**
     * Overwritten by each call of execute(pi, di).
     */
    public IProgressIndicator pi;


}
