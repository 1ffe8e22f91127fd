/*
 * Restores documents from an archive file into the database, using the source path, temp file,
 * counters and database handle it inherits from the backup task. realExecute reads the whole
 * archive through DocumentsAndParametersReader. save then walks the document list inside one open
 * transaction and uses ReplaceQuestionDlg to ask the user what to do with each document whose
 * database ID already exists. For each document kept, it saves the document, creates archive
 * periods for its date, and writes the parameter, destination, send packet and receive packet
 * records stored under the same ID. Work is committed every 200 saved documents, and once more at
 * the end unless the indicator was cancelled.
 */
package ru.priretec.backup.task.restore;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.manager.ArchPeriodManager;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.priretec.backup.task.backup.DocumentsBackUpTask;
import ru.priretec.backup.utils.DataHolder;
import ru.priretec.backup.utils.DestinationHolder;
import ru.priretec.backup.utils.DocumentsDataHolder;
import ru.priretec.backup.utils.ExtendedDocParametersHolder;
import ru.priretec.backup.utils.ReceivePacketHolder;
import ru.priretec.backup.utils.ReplaceQuestionDlg;
import ru.priretec.backup.utils.SendPacketHolder;

public class DocumentsRestoreTask extends DocumentsBackUpTask {
    private static final String DOCUMENTS_RESTORED = "    Восстановлено документов: ";
    private static final String RESULT_NODOCUMENTS = "    Нет документов для восстановления!";

    public DocumentsRestoreTask() {}

    @Override
    protected boolean realExecute(IProgressIndicator ip, File dest) throws Exception {
        // Both counters are reset here so that each run reports only its own saved and deleted
        // totals.
        countSaved = 0;
        countDeleted = 0;
        ip.setProcessedInfo("Восстановление данных из архива...");
        DocumentsAndParametersReader reader = new DocumentsAndParametersReader(getSource(), getTempFileName());
        // The whole archive is parsed before the transaction opens, so a read failure throws
        // before this method touches the database.
        reader.read();

	    db.openTransaction();
	    try{
            save(ip, reader);

            // On cancel the final commit is skipped and false is returned; the finally block still
            // closes the transaction.
            if(ip.isCancelled()) {
                return false;
            }

            db.commitTransaction();
        }
	    finally {
            db.closeTransaction();
        }

        return true;
    }

    /**
     * Saves the reader's documents in list order and reports progress through ip; if the list is
     * null, nothing is written and countSaved stays 0.
     */
    private void save(IProgressIndicator ip, DocumentsAndParametersReader reader) throws Exception{
        List<Doc> docList = reader.getDocList();

        if(docList != null) {
            ip.setSize(docList.size());
            Window parent = UITools.getComponentOwner(ip.getParentComponent());
            ArchPeriodManager manager = Session.getCoreManager().getArchPeriodManager();
            // Once replaceAll is chosen, the dialog no longer appears for later duplicates in this
            // run; replace records a single "replace" answer.
            boolean replaceAll = false;
            boolean replace = false;
            ip.setProcessedInfo("Сохранение документов...");

            for(Iterator<Doc> it = docList.iterator(); it.hasNext();) {
                // Progress follows countSaved rather than the loop position, so skipped documents
                // do not advance it: after 3 saves and one skip it still shows 4.
                ip.setProgress(countSaved + 1);

                if(ip.isCancelled()) {
                    return;
                }

                Doc doc = it.next();
                // A document with the same database ID already in the database counts as a
                // duplicate.
                Doc existDoc = getExistingDoc(doc.getDBID());

	            if(existDoc != null) {
                    if(!replaceAll) {
	                    final ReplaceQuestionDlg dlg = new ReplaceQuestionDlg(parent, "Документ: " + existDoc.toString());
	                    dlg.setVisible(true);

	                    // 0 - skip, 1 - replace, 2 - replace all, 3 - cancel
	                    switch(dlg.getReturnStatus()) {
			                // Skip: the document is not saved and is not counted.
			                case 0:
			                    continue;
			                case 1:
			                    replace = true;
			                    break;
			                case 2:
			                    replaceAll = true;
			                    break;
			                // Cancel ends the loop; realExecute then checks ip.isCancelled(), so
			                // documents saved so far are committed unless the indicator itself was
			                // cancelled.
			                case 3:
			                    return;
			                default:
			                    break;
	                    }
                    }
                }

	            // The old document and its packet links are removed before the archived copy is
	            // saved.
	            if(existDoc != null && (replaceAll || replace)) {
                    deleteDocAndRelations(existDoc);
                }

                DocumentFactory.getInstance().saveDocument(doc, true, false);
                // Periods for the document's archive date are created right after each save.
                manager.createPeriods(doc.getArchDate());
                // The archived records are keyed by the same DB ID the document carries.
                saveDocumentParameters(reader, doc.getDBID());
                countSaved++;

	            // Commits after every 200 saved documents (at 200, 400 and so on) inside the
	            // transaction realExecute opened; skipped documents do not count toward the batch.
	            if(countSaved % 200 == 0) {
                    db.commitTransaction();
                }
            }
        }
    }

    /**
     * Writes every archived record tied to one document ID; any map may be null and any lookup may
     * miss, and in either case that record type is skipped.
     */
    private void saveDocumentParameters(DocumentsAndParametersReader reader, int docDBID) throws Exception{
        Integer key = new Integer(docDBID);
        Map<Integer, DocumentsDataHolder> docParameters = reader.getDocParameters();

        if(docParameters != null) {
            DocumentsDataHolder holder = docParameters.get(key);

            if(holder != null) {
                holder.save(db);
            }
        }

        Map<Integer, ExtendedDocParametersHolder> extDocParameters = reader.getExtendedDocParameters();

        if(extDocParameters != null) {
            DataHolder holder = extDocParameters.get(key);

            if(holder != null) {
                holder.save(db);
            }
        }

        Map<Integer, DestinationHolder> destMap = reader.getDestinationMap();

        if(destMap != null) {
            DataHolder holder = destMap.get(key);

            if(holder != null) {
                holder.save(db);
                // A send packet is restored only for a document that has a destination; it is
                // looked up by the destination's packet number and then linked to the document.
                Map<Integer, SendPacketHolder> sendPacketMap = reader.getSendPacketMap();

                if(sendPacketMap != null) {
                    DestinationHolder destHolder = (DestinationHolder)holder;
                    SendPacketHolder sph = sendPacketMap.get(new Integer(destHolder.getPacket()));

                    if(sph != null) {
                        sph.save(db);
                        sph.addDocument(db, docDBID);
                    }
                }
            }
        }

        Map<Integer, String> docReceivePacketsMap = reader.getDocReceivePacketsMap();
        Map<Integer, ReceivePacketHolder> receivePacketsMap = reader.getReceivePacketsMap();

        if(docReceivePacketsMap != null && receivePacketsMap != null) {
            // The receive packet number is stored as a string; if it is absent or not numeric, new
            // Integer throws and packet 0 is used. For example, a missing key gives new
            // Integer(null), which fails, so receivePacketsMap.get(0) is tried.
            Integer packet = null;

            try{
                packet = new Integer(docReceivePacketsMap.get(key));
            }
            catch(Exception ex) {
                packet = new Integer(0);
            }

            ReceivePacketHolder rph = receivePacketsMap.get(packet);

            if(rph != null) {
                rph.save(db);
                rph.addDocument(db, docDBID, packet);
            }
        }
    }

    /**
     * Deletes an existing document, plus the first related receive packet and the first send
     * packet found for it, and counts it in countDeleted. The packets are looked up before the
     * document is deleted; send packets are found through the document's destinations.
     */
    private void deleteDocAndRelations(Doc doc) throws Exception {
        List<Integer> docIDList = new ArrayList<Integer>(1);
        docIDList.add(new Integer(doc.getDBID()));
        List<ReceivePacketHolder> receivePackets = ReceivePacketHolder.getReceivePacketsListByDocIDs(db, docIDList);
        List<DestinationHolder> destinations = DestinationHolder.getDestinationListByDocIDs(db, docIDList);
        List<SendPacketHolder> sendPackets = SendPacketHolder.getSendPacketsListByDestinations(db, destinations);

        DocumentFactory.getInstance().deleteDocument(doc, true);

	    if(!receivePackets.isEmpty()) {
            DataHolder holder = receivePackets.get(0);
            holder.delete(db);
        }

	    if(!sendPackets.isEmpty()) {
            DataHolder holder = sendPackets.get(0);
            holder.delete(db);
        }

        countDeleted++;
    }

    /**
     * Looks a document up by database ID; save treats a null result as meaning no such document
     * exists.
     */
    private Doc getExistingDoc(int docID) throws Exception {
        DocSelectCriteria criteria = new DefaultSelectCriteria();
        criteria.addSelectCondition(new DocIdSelectCondition(docID));
        DocIterator docIDIterator = criteria.getDocIDIterator(false);
        Doc result = docIDIterator.next();

        return result;
    }

    @Override
    protected void refreshFields() {}

    @Override
    protected String getSavedDescription() {
        return DOCUMENTS_RESTORED;
    }

    @Override
    protected String getNoDataDescription() {
        return RESULT_NODOCUMENTS;
    }

}
