/*
 * Deletes selected documents in two stages, checking their sealed state first. One confirmation is
 * asked on the Swing event thread for the whole list. Each document is then handled by
 * execute(Doc): an enclosure is deleted at once; a document outside Trash is moved, with its
 * current-organisation links, into Trash; a document already in Trash is deleted for good.
 * Refusals and errors are collected as ProcessResult entries in a shared list that execute(pi,
 * docList) resets.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ru.priretec.core.Log;

/**
 * Удаление выбранных документов с переносом в удаленные с проверкой статуса. 
 */
public class DelDoc extends DocListProcess {
	/**
	 * Recreated by the list entry point; execute(Doc) appends to it, so it must be initialised
	 * before that method is called directly.
	 */
	private List<ProcessResult> docsProcessResult;
	/**
	 * Recomputed at the start of each execute(Doc); it is true only for TEXTENCLOSURE.
	 */
	private boolean deleteFromSystem= false;
	
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception{	
		docsProcessResult= new ArrayList<ProcessResult>(1);
	       ShowMessage showMess=new ShowMessage();
           // invokeAndWait blocks until the dialog closes, so the answer can be read safely; any
           // answer other than OK returns an empty list.
           SwingUtilities.invokeAndWait(showMess);
           if (showMess.getResult()!=JOptionPane.OK_OPTION) return docsProcessResult;
	        	
	        
	        // The boolean results are ignored; outcomes reach the caller only through
	        // docsProcessResult.
	        for(Doc doc:docList) execute(doc);
	    return docsProcessResult;
	}
	
	/**
     * Обработка одного документа
     */
    public boolean execute(Doc doc) throws Exception {
		if(doc.getType().getSystemName().equals("TEXTENCLOSURE")){		
			deleteFromSystem= true;
		} else {
			deleteFromSystem= false;
		}
		
		// An enclosure skips every sealed-state check and is deleted through DocumentFactory.
		if(deleteFromSystem) {
			//для случая удаления приложения
			List<Link> linkList = doc.getContent().getLinkList();
			// If several links point to TEXT documents, the last one in the list becomes mainDoc.
			Doc mainDoc = null;
			for(Link link:linkList){
				if(link.getLinkDoc() != null && link.getLinkDoc().getType().getSystemName().equals("TEXT"))
					mainDoc = link.getLinkDoc();
			}
            DocumentFactory.getInstance().deleteDocument(doc, false);
            if(mainDoc == null) return true;
            // After the deletion, links of the main document whose target now resolves to null are
            // flagged for deletion, and the whole link set is saved.
            for(Link mainDocLink:mainDoc.getContent().getLinkList()){
            	if(mainDocLink.getLinkDoc() == null)
            		mainDocLink.setDelete(true);
            }
            Session.getCoreManager().getLinkManager().saveLinks(mainDoc.getContent().getLinks().iterator());
            return true;
		}
	
		Folder folderOut=
	    	Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Trash"));
		// True when the document already sits in Trash; that selects permanent deletion instead of
		// a move.
		boolean folderDelete= doc.getFolder().equals(folderOut);

		// Sealed documents cannot be moved to Trash; a document already in Trash skips this check.
		if(!folderDelete && doc.isStateSealed()){
			docsProcessResult.add(new ProcessResult(doc, new ECheckFailed("Статус документа запрещает удаление !")));
			return true;
		}

		Org currentOrg= Session.getSession().getCurrentOrg();
		List<Link> linksDoc = doc.getContent().getLinkList();
            for(Link link : linksDoc){ 
                Doc linkDoc = link.getLinkDoc();
                if(linkDoc == null)
                    continue;
                // Only links owned by the current organisation can block the move, and only
                // outside Trash.
                if(currentOrg.equals(linkDoc.getOrg())){
                    if(linkDoc.isStateSealed() == true && folderDelete == false && linkDoc.isStateSealed() == true)
                    {
                        docsProcessResult.add(new ProcessResult(doc, new ECheckFailed("У документа \"" + linkDoc.getType().getName().trim() + "\" статус запрещает удаление !")));
                        return true;
                    }
                }
            }
		try {
			if(!folderDelete){
				// Because && binds tighter than ||, this reads as NEWCLIENT, or (not CARDRECORD
				// and a main file).
				if(doc.getType().getSystemName().equalsIgnoreCase("NEWCLIENT") || !doc.getType().getSystemName().equalsIgnoreCase("CARDRECORD") && PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName()).isMainFile())
     		 		for(Link link:linksDoc){
     		 			Doc linkDoc= link.getLinkDoc();     	
     		 			if(linkDoc != null && currentOrg.equals(linkDoc.getOrg())){
     		 				if(!linkDoc.isStateSealed() )
     		 					linkDoc.moveToFolder(folderOut);
     		 			}
     		 		}
     		 	// The document itself moves after its qualifying links, and only unsealed
     		 	// current-organisation links move with it.
     		 	doc.moveToFolder(folderOut);
			}else{
                if(doc.getType().getSystemName().equalsIgnoreCase("NEWCLIENT") || !doc.getType().getSystemName().equalsIgnoreCase("CARDRECORD") && PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName()).isMainFile())
                    for(Link link : linksDoc)
                    {
                        Doc linkDoc = link.getLinkDoc();
                        if(linkDoc == null)
                            continue;
                        // Unsealed linked documents of the current organisation are removed
                        // permanently.
                        if(currentOrg.equals(linkDoc.getOrg()) && !linkDoc.isStateSealed() && folderDelete == true)
                            linkDoc.delete();
                    }

                if(doc.getType().getSystemName().equals("NEWCLIENT"))
                {
                    LinkContent linkCont = doc.getContent().getLinks();
                    // A NEWCLIENT whose first link points to a sealed document is kept and
                    // reported, even though its other linked documents may already be deleted
                    // above.
                    if(!linkCont.isEmpty()&& linkCont.getLink(0).getLinkDoc() != null && linkCont.getLink(0).getLinkDoc().isStateSealed()){
                        docsProcessResult.add(new ProcessResult(doc, new ECheckFailed("У документа \"" + linkCont.getLink(0).getLinkDoc().getType().getName().trim() + "\" статус запрещает удаление !")));
                    } else {
                        doc.delete();
                    }

                } else{
                    doc.delete();
                }

			}
		}catch(Exception ex){
			// Moves or deletions done before the exception stay in effect; the document gets a
			// generic error result.
			String msg= "Ошибка при удалении документов !";
			Log.error(msg, ex);
			docsProcessResult.add( new ProcessResult(doc, new ECheckFailed(msg)) );
		}
		return true;
	}
	
	/**
	 * Runs the confirmation dialog on the event thread; result stays 0 until run() has executed.
	 */
	class ShowMessage implements Runnable{
    	private int result;
    	public int getResult(){
    		return result;
    	}

		public void run() {
			  result=JOptionPane.showConfirmDialog(null, "Удалить выбранные документы?", "Внимание", JOptionPane.OK_CANCEL_OPTION);
		}
    	
    }
	
}
