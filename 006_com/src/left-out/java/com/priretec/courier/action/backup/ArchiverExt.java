package com.priretec.courier.action.backup;

import com.priretec.courier.arch.ArchiveableFoldersSelectCondition;
import com.priretec.courier.arch.Archiver;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.process.MoveDoc;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ru.priretec.core.Log;

/**
 * Archiver limited to the configured folders, document states and types.
 */
public class ArchiverExt extends Archiver {

    /**
     * Shared with the select condition, so folder choice and document filtering use the same list.
     */
    private final List<FolderInfo> foldersInfo;
    private String folderName;

    public ArchiverExt() {
        foldersInfo = new ArrayList<FolderInfo>(0);
    }

    public ArchiverExt(List<FolderInfo> namesFolders) {
        foldersInfo = namesFolders;
    }

    protected ArchiveableFoldersSelectCondition getArchiveableFoldersSelectCondition(
            LocalOrg org) {
        return new ArchiveableFoldersSelectConditionExt(org, foldersInfo);
    }

    /**
     * Removes through the iterator, so the list returned by the base class is pruned in place.
     */
    @Override
    protected List<Doc> filterDocuments(DocIterator docIterator) throws Exception {
        List<Doc> docs = super.filterDocuments(docIterator);
        Iterator<Doc> i = docs.iterator();
        while (i.hasNext()) {
            if (!isGoodStateAndDocType(i.next())) {
                i.remove();
            }
        }

        return docs;
    }

    /**
     * The first entry for the document's folder decides the result. An entry with no states
     * accepts every document there, whatever its type. A state outside the list rejects the
     * document at once. A type mismatch moves on to later entries, and with none left the result
     * is false.
     */
    protected boolean isGoodStateAndDocType(Doc doc) {
        boolean retValue = false;
        for (FolderInfo folderInfo : foldersInfo) {
            if (!doc.getFolder().equals(folderInfo.getFolder())) {
                continue;
            }
            if (folderInfo.getStates().isEmpty()) {
                return true;
            }
            if (!folderInfo.getStates().contains(doc.getState().getDBID())) {
                retValue = false;
                break;
            }            
            if (!folderInfo.getDocTypes().isEmpty() && !folderInfo.getDocTypes().contains(doc.getType().getSystemName())) {
                continue;
            }
            retValue = true;
            break;
        }
        return retValue;
    }

    protected void archiveDocuments(Folder destination, IProgressIndicator pi, DocIterator docs) throws Exception {
        List<Doc> documentsList = filterDocuments(docs);
        if(documentsList.size()>0){
            // The log names only the first document's folder. With no documents, the name kept
            // from the previous call is logged, or null before any move.
            this.folderName = documentsList.get(0).getFolder().getName();
            MoveDoc doMove = new MoveDoc(destination, false);
            doMove.execute(pi, documentsList);
        }
        // Logged even when nothing was moved.
        Log.info(getLogMessage(documentsList.size(), this.folderName));
    }
    
    private String getLogMessage(int docQty, String folderName){
        String msg1 = "Выполнено автоматическое перемещение документов из папки ";
        String msg2 = " в Архив";
        StringBuilder result = new StringBuilder(getFormatedDateAndTime());
        result.append(" ").append("Количество документов: ").append(docQty).append(" ");
        result.append(msg1).append(folderName).append(msg2);
        return result.toString();
    }
    
    private String getFormatedDateAndTime(){
        DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }
}
