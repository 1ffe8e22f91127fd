/*
 * Deletes signatures from a set of documents and from the documents linked to them. It deletes
 * either the signatures of one given key or all signatures. run builds the document list from the
 * current document or the multi-selection. It expands the list through head documents to every
 * linked document, locks it, asks for confirmation, and then calls deleteAllSigns or the per-key
 * old-format and normal paths. Documents holding an old-format block are moved from docList into a
 * map, and run re-adds them in finally so that they are unlocked too. Sealed or state-sealed
 * documents become task errors and are not changed.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Messages;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.history.DocHistoryEvent;
import com.priretec.courier.process.history.EventTypes;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.MoveDocUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Класс обработки для удаления подписей с документа
 */

class DeleteSignTask extends CourierCoreTask {
    /**
     * Seeded with one document by the single-document constructors or replaced by the selection in
     * run, then extended with linked documents in run and reduced by checkLegacyFormat.
     */
    private List<Doc>  docList = new ArrayList<Doc>(1);
    private final Component parent; //parent component for UI dialogs
    /**
     * Null makes run call deleteAllSigns; otherwise only signatures matching this key are removed.
     */
    private final SignKey key;
    /**
     * True only for the multi-document constructor, which makes run take its documents from
     * multiDAA and wrap the work in beginPackedAction and endPackedAction.
     */
    private final boolean multi;
    /**
     * Assigned only by the multi-document constructor, so it stays null whenever multi is false
     * and is only read when multi is true.
     */
    private IMultiDocActionAccess multiDAA;

    // подсказки для индикатора
    private static final String DEL_SIGN_FOR_DOC_MSG = "\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435 \u043f\u043e\u0434\u043f\u0438\u0441\u0438 \u0443 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430: ";
    /**
     * Passed as is to the indicator by checkLegacyFormat, while the other two messages get the
     * current document appended before display.
     */
    private static final String CHECK_SIGN_FORMATS = "\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u0444\u043e\u0440\u043c\u0430\u0442\u043e\u0432 \u043f\u043e\u0434\u043f\u0438\u0441\u0435\u0439...";
    private static final String DEL_SIGN_FOR_DOCS_MSG = "\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435 \u043f\u043e\u0434\u043f\u0438\u0441\u0435\u0439 \u0443 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430: ";;
  
    /**
     * Конструктор
     * @param sKey конкретная подпись для удаления (или null для удаления всех)
     * @param iMDAA интерфейс для множественной обработки ДД
     * @param parentComp родительская компонента 
     * */
    public DeleteSignTask(Component parentComp,SignKey sKey, IMultiDocActionAccess iMDAA){
        // docList stays empty here because run replaces it with the documents selected in
        // multiDAA.
        super("DeleteSign");
        parent = parentComp;
        key = sKey;
        multiDAA = iMDAA;    	
    	multi = true;
    }
  
    /**
     * Конструктор
     * @param sKey конкретная подпись для удаления (или null для удаления всех)
     * @param iAA интерфейс для простой обработки ДД
     * */
    public DeleteSignTask(SignKey sKey, IDocActionAccess iAA) {
    	super("DeleteSign");
    	// The dialog parent is the window owning the access component, while the next constructor
    	// uses the component it is given directly.
    	parent = UITools.getComponentOwner(iAA.getParentComponent());
    	key = sKey;
    	docList.clear();
    	docList.add(iAA.getCurrentDoc());
    	multi = false;
    }

    /**
     * Конструктор
     * @param parentComp родительская компонента
     * @param sKey конкретная подпись для удаления (или null для удаления всех)
     * @param iAA интерфейс для простой обработки ДД
     * */
    public DeleteSignTask(Component parentComp,SignKey sKey, IDocActionAccess iAA) {
        super("DeleteSign");
        parent = parentComp;
        key = sKey;
        docList.clear();
        docList.add(iAA.getCurrentDoc());
        multi = false;
    }
    
    /**
    * Собственно основной метод, обрабатывающий документы 
    * */
    public void run(){
        // The packed action opened here is closed at the end of run, after unlocking.
        if( multi ) {
        	multiDAA.beginPackedAction();
        	docList = multiDAA.getSelectedDocs();
        }
    	
    	// Each document is traced back to its head so that the whole chain is handled, not just
    	// the chosen documents. For example, choosing only A, linked under head H together with B,
    	// also brings H and B into docList.
    	List<Doc> headSignDocList = MoveDocUtils.getHeadDocList(docList);
    	//в headSignDocList лежат только самые головные ДД для всех ПД из docList 
    	for( Doc headDoc: headSignDocList ) {
    		// A failure for one head is shown in an error box and the loop moves on, so the
    		// documents of other heads are still collected.
    		try {
				List<Doc> signDocList = MoveDocUtils.getDocAndLinkDocList(headDoc, false);
				// The contains check keeps each document once, although several heads and the
				// starting list may all yield it.
				for (Doc doc: signDocList) { 
					// Соберем список ДД для обработки
					if (!docList.contains(doc)) {
					docList.add(doc);
				}
			}
			} catch (Exception ex) {
				MsgBox.showErrorMessage(parent, Messages.getString("DelSignHandler.ERR_TITLE"), ex);
			}
    	}
    	
		// Заблокируем полученный список документов
		fireTaskErrors(DocumentFactory.getInstance().lockingDocumentList(docList));
  
		// Locking happens before the confirmation, so the documents are locked while the dialog is
		// open. Anything lockingDocumentList reports is sent on as task errors, and processing
		// continues.
		if (!docList.isEmpty()){
			// Declared outside the try so that finally can return these documents to docList for
			// unlocking.
			Map<Doc, SignBlock> docsWithLegacySigns = new HashMap<Doc, SignBlock>(1);
			try{
		    	    // Provisional size, which deleteAllSigns replaces with its own count of links
		    	    // plus documents.
		    	    indicator.setSize(docList.size());
                  
		    	    String message;
		    	    if (key == null) {
		    	        message = Messages.getString("DelSignTask.ASK_DEL_ALL");
		    	    } else {
		    	        // This runs before the question, so old-format documents leave docList
		    	        // even if the user then answers No.
		    	        docsWithLegacySigns.putAll(checkLegacyFormat());
		    	        // If any document has an old-format block, the block question is asked,
		    	        // because a match there deletes the entire signature block.
		    	        message = !docsWithLegacySigns.isEmpty() ? Messages.getString("DelSignTask.ASK_DEL_BLOCK")
                                                          : Messages.getString("DelSignTask.ASK_DEL_ONE");
		            }
			//Спросим, действительно ли нужно удалить подпись
				int result = JOptionPane.showConfirmDialog(parent, message,
								   Messages.getString("Confirmation"),
								   JOptionPane.YES_NO_OPTION);
			// Answering NO or closing the dialog deletes nothing.
			if(JOptionPane.YES_OPTION == result) { //Если answer == YES
			    if (key == null){
	                deleteAllSigns();
			    } else {
	                // Old-format documents fire their own change events inside processLegacySigns,
	                // because they are no longer in docList when the loop below sends
	                // notifications.
	                processLegacySigns(docsWithLegacySigns);
	                processNormalSigns();
			    }
			    // Every document left in docList gets a change event, whether or not a signature
			    // was actually removed from it.
			    for (Doc doc: docList){
				 // оповестим об изменении
	        	  DocumentFactory.getInstance().fireDocChanged(
						new DocChangeEvent(doc, 2,
							doc.isLocked(), true));
	        	  
			  }
		      }
			}
			catch (Exception ex){
				// An exception from the dialog or from deletion stops the remaining work and is
				// shown in a single error box.
				MsgBox.showErrorMessage(parent, Messages.getString("DelSignHandler.ERR_TITLE"), ex);
			}
			finally{
				// Puts back the documents that checkLegacyFormat took out, so the unlock covers
				// everything that was locked.
				docList.addAll(docsWithLegacySigns.keySet());
		        // Разблокируем полученный список документов
				DocumentFactory.getInstance().unlockingOnlyClosedDocumentList(docList);				
			}
	        }
        if( multi )
    		multiDAA.endPackedAction();
    }
  
    /**
     * Clears all signatures of each document and of each document it links to. Progress counts one
     * step per link plus one per document, so two documents with 3 and 0 links give 4 + 1 = 5
     * steps.
     */
    private void deleteAllSigns() throws Exception{
        int iCount = 0;
        int iSize = 0;
        for (Doc doc : docList){
            iSize += Session.getCoreManager().getLinkManager().getLinks(doc).size() + 1;
        }
        indicator.setSize(iSize);
        String info = Messages.getString("DelSignTask.ALL_SIGN_TXT");
        for (Doc doc : docList){
            // Linked documents are handled before the document itself.
            List<Link> links = Session.getCoreManager().getLinkManager().getLinks(doc);
            for (Link link: links) {
                Doc linkedDoc = link.getDoc();
                indicator.setProcessedInfo(new StringBuffer(DEL_SIGN_FOR_DOCS_MSG).append(doc).toString());
                
                DocSignContent signContent = linkedDoc.getContent().getSigns();
                // Unsigned documents are skipped silently, and signed ones that are sealed or
                // state-sealed keep their signatures and produce a task error.
                if (signContent.isSigned()) {
                    if (!linkedDoc.isSealed() && !linkedDoc.isStateSealed()){
                        signContent.clear();
                        EventsHistory.getInstance().registerEvent(new DocHistoryEvent(EventTypes.DeleteDocSign, linkedDoc, true, info));
                    } else {
                        //Если связанный документ запечатан или имеет эталон - ошибка
                        fireTaskError(new DocProcessResult(linkedDoc, Messages.getString("DelSignTask.RO_DOC_ERR")));
                    }                    
                }        
                // Progress advances for every link, whatever the outcome.
                iCount++;
                indicator.setProgress(iCount);
            }
            indicator.setProcessedInfo(new StringBuffer(DEL_SIGN_FOR_DOCS_MSG).append(doc).toString());
      
            DocSignContent signContent = doc.getContent().getSigns();
            if (signContent.isSigned()) {
                if (!doc.isSealed() && !doc.isStateSealed()){
                    signContent.clear();
                    EventsHistory.getInstance().registerEvent(new DocHistoryEvent(EventTypes.DeleteDocSign, doc, true, info));
                } else {
                    //Если ДД запечатан или имеет эталон - ошибка
                    fireTaskError(new DocProcessResult(doc, Messages.getString("DelSignTask.RO_DOC_ERR")));
                }                
            }
            iCount++;
            indicator.setProgress(iCount);
        }
    }
    
    /**
     * Recomputes the heads from the current docList, from which old-format documents have been
     * removed. If no head is returned, docList itself is used as the list of heads.
     */
    private void processNormalSigns() throws Exception{
        int iCount = 0;
        
        List<Doc> headSignDocList = MoveDocUtils.getHeadDocList(docList);
        if (headSignDocList.isEmpty()) {
            headSignDocList = docList;
        }
        for( Doc headDoc: headSignDocList ) {
            //получим список собранных документов
            List<Doc> signDocList = MoveDocUtils.getDocAndLinkDocList(headDoc,false);
            for (Doc doc: signDocList){
                indicator.setProcessedInfo(
                        new StringBuffer(DEL_SIGN_FOR_DOC_MSG).append(doc).toString());
          
                //Если не эталон, не запечатан, то удаляем
                if (!doc.isSealed() && !doc.isStateSealed()){
                    processNormalSigns(doc);
                } else {
                    //Если документ запечатан или имеет эталон - ошибка
                    fireTaskError(new DocProcessResult(doc, Messages.getString("DelSignTask.RO_DOC_ERR")));
                }                
                // Counts every document visited, sealed or not, starting from zero.
                iCount++;
                indicator.setProgress(iCount);
            }
        }
    }
    
    /**
     * Loads the document's signature list and deletes from storage each entry whose SignKey equals
     * key, logging the public key reference and the signature DBID. It then writes the remaining
     * list back into the document content so that the content matches storage.
     */
    private void processNormalSigns(Doc doc) throws Exception{
        List<Sign> signs = Session.getCoreManager().getSignManager().getSignList(doc);
        Iterator<Sign> it = signs.iterator();
        while (it.hasNext()){
            Sign signInf = it.next();
            if (key.equals(signInf.getSignKey())){
                //Удаляем подпись
                Session.getCoreManager().delete(signInf);
                // Removing through the iterator keeps the list in step with storage and avoids
                // ConcurrentModificationException while walking it.
                it.remove();
                // Зарегистрируем событие в протоколе ДД.
                EventsHistory.getInstance().registerEvent(new DocHistoryEvent(EventTypes.DeleteDocSign, doc, true,
    	                                                    key.getPublicKeyRef()+": signID= "+signInf.getDBID()));
            }
        }
        
        doc.getContent().getSigns().setSigns(signs);
    }

    /**
     * Walks only the documents in the map and fires a change event for each one as soon as it is
     * processed.
     */
    private void processLegacySigns(Map<Doc, SignBlock> docsWithLegacySigns) throws Exception{
        if (docsWithLegacySigns.isEmpty()) return;
        int iCount = 0;
        for (Map.Entry<Doc, SignBlock> entry : docsWithLegacySigns.entrySet()) {
            Doc doc = entry.getKey();
            indicator.setProcessedInfo(
                    new StringBuffer(DEL_SIGN_FOR_DOC_MSG).append(doc).toString());
            processLegacySignsForDoc(entry.getValue(), doc);
            DocumentFactory.getInstance().fireDocChanged(new DocChangeEvent(doc, 2, doc.isLocked(), true));
            iCount++;
            indicator.setProgress(iCount);
        }
    }
    
    /**
     * Deletes the entire block as soon as any signature in it matches key on both info and public
     * key reference, then clears the document's legacy signs and logs the block DBID. If nothing
     * matches, the block is left untouched.
     */
    private void processLegacySignsForDoc(SignBlock signBlock, Doc doc) throws Exception{
        List<ISignInfo> signs = Session.getCoreManager().getSignManager().getSignInfo(signBlock);
        for (ISignInfo sign : signs) {
            // An element that is not a SignInfo throws ClassCastException, which propagates to the
            // catch in run.
            SignInfo si = (SignInfo) sign;
            if (key.getInfo().equals(si.getSignKey().getInfo()) &&
                    key.getPublicKeyRef().equals(si.getSignKey().getPublicKeyRef())){
                //Удаляем блок подписей
                Session.getCoreManager().delete(signBlock);
                doc.getContent().getSigns().setLegacySigns(null);
                // Зарегистрируем событие в протоколе ДД.
                EventsHistory.getInstance().registerEvent(new DocHistoryEvent(EventTypes.DeleteDocSign, doc, true,
                                                key.getPublicKeyRef()+": signBlockID="+signBlock.getDBID()));
                // The block is already gone, so its remaining signatures need no check.
                break;
            }
        }
    }
    
    /**
     * Отбирает документы с блоками подписей старого формата и убирает их из docList
     */
    private Map<Doc, SignBlock> checkLegacyFormat(){
        indicator.setProcessedInfo(CHECK_SIGN_FORMATS);
        Map<Doc, SignBlock> result = new HashMap<Doc, SignBlock>();
        
        // With no old-format document, an empty map is returned and docList is left unchanged.
        Iterator<Doc> it = docList.iterator();
        while (it.hasNext()) {
            Doc doc = it.next();
            SignBlock signBlock = doc.getContent().getSigns().getLegacySigns();
            boolean isLegacy = null != signBlock;
            if (isLegacy){
                result.put(doc, signBlock);
                // Removing through the iterator lets the scan shrink docList while walking it.
                it.remove();
            }
        }
        
        return result;
    }
}
