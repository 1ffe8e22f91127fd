/*
 * Checks the signatures of the selected or current documents, together with documents of the same
 * organization tied to them by non-feedback links, and reports problems through a
 * ProcessResultCollector or shows a success dialog. execute gets the documents from
 * getCurrentDocs, widens the list through addLinkDocs and getLinkDocs, and runs DocSignCheckTask
 * over the result with the handler's SessionKeyManager. Only if that check raised no errors does
 * it add "not enough signatures" errors. Failures while loading links are kept in the linkErrors
 * field and passed to the collector after the checks, so they are reported whatever the signature
 * check found.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.multiaction.DocSignCheckTask;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;
import ru.priretec.pens.PensUtil;

/**
 * <p>Description: Проверка подписи взаимосвязанных документов с взаимоохватной связью</p>
 */

public class CheckSignLinkHandler extends Handler {
    
	public CheckSignLinkHandler(IActionAccess _acc) {
        super(_acc);
    }

    @Override
    public void execute() {
        ProcessResultCollector resultCollector = new ProcessResultCollector(ERROR_TITLE);
        DocSignCheckTask signCheckTask = new DocSignCheckTask();
        signCheckTask.addProcessListener(resultCollector);
        
        // получаем пакеты с учетом взаимосвязи

        List<Doc> docList = getCurrentDocs(); 
        // linkErrors lives on the handler, so it is emptied before addLinkDocs refills it;
        // otherwise errors from an earlier execute would be reported again.
        linkErrors.clear();
        List<Doc> docLinkList = addLinkDocs(docList);
        signCheckTask.checkDocList(keyManager, docLinkList);
        
        // проверяем взаимосвязанные пакеты на наличие достаточного количества подписей

        if (!resultCollector.hasErrors()) {
        	for (Doc doc : docLinkList) {
        		if (!doc.isAllSigned()) {
        			resultCollector.registerTaskError(new ProcessResult(doc, "Недостаточно подписей под документом"));
        		}
            }
        }
    	        
        // Link errors are added before the hasErrors test, so a failure to load links alone is
        // enough to show the error list instead of the success message.
        for (ProcessResult linkError : linkErrors) {
            resultCollector.registerTaskError(linkError);
        }
        if (resultCollector.hasErrors()) {
            resultCollector.showResults(acc);
        } else {
            String msg = "Проверка подписей прошла успешно";
            JOptionPane.showMessageDialog(acc.getParentComponent(), msg, "Информация", JOptionPane.INFORMATION_MESSAGE);
        }
    }
        
    /** 
     * Получение файлов, связанных со взаимоохватной связью
     */
	private List<Doc> addLinkDocs(List<Doc> docList) {
        // The selection is copied, and linked documents are appended after it; for a selection [A,
        // B] where A is a main file linked to C, the result is [A, B, C].
        List<Doc> docLinkList = new ArrayList<>(docList);
        // получение файлов, связанных со взаимоохватной связью		
		for (Doc doc : docList) {
			 if (doc == null) {
	            continue;
	         }
		   	try {
		   	    // The properties are looked up by the document type's system name, and only
		   	    // main-file types have their links followed; without properties the link lookup is
		   	    // skipped after logging.
		   	    PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
                if (prop == null) {
                    Log.error("Ошибка получения настроек из 'PFRDocProperty' для документа типа '" + 
                            doc.getType().getSystemName() + "'. Документ исключен из списка обработки проверки подписи!");
                    continue;
                }
				if (prop.isMainFile()) {
		     		docLinkList.addAll(getLinkDocs(doc, doc.getOrg()));                             
				}
		   	} catch (SQLException e) {
				Log.error(e.getLocalizedMessage(), e);
				// A database error stops the link lookup only for this document; the loop goes on
				// to the next document.
				linkErrors.add(new ProcessResult(doc, "Ошибка получения связанных документов: " + e.getLocalizedMessage()));
			}
        } 

		return docLinkList;
	}

    /**
     * получение файлов, связанных со взаимоохватной связью
     * 	при отсутствии файла обратной связи
     * 
     * */
    protected List<Doc> getLinkDocs(final Doc doc, final Org orgMainDoc) throws SQLException {
    	// A linked document is taken when it is non-null, belongs to orgMainDoc, comes through a
    	// link that is not feedback, and matches the main document on whether its destination list
    	// is empty. For example, a main document with no destinations gets only linked documents
    	// that also have none.
    	List<Doc> result = new ArrayList<Doc>(1);
    	List<Link> linkDocs =  PensUtil.getLinksDoc(doc);
        // This call and getLinksDoc sit outside the per-link try, so their SQLException reaches
        // addLinkDocs, which records it as a link error.
        boolean isEmptyDocDest = Session.getCoreManager().getDocDestinationManager().getDestinations(doc).isEmpty();  
        
    	for (Link link : linkDocs) {
    		if (link == null) {
               continue;
            }
    		try {
    			Doc linkDoc = link.getLinkDoc();
                if (linkDoc != null && linkDoc.getOrg().equals(orgMainDoc) && !link.isFeedback()) {
                	if (Session.getCoreManager().getDocDestinationManager().getDestinations(linkDoc).isEmpty() == isEmptyDocDest) {  
                		result.add(linkDoc);
                	}
                }
            } catch (Exception e) {
                Log.error(e.getLocalizedMessage(), e);
            }
        }
    	return result;
    }
    
     private List<Doc> getCurrentDocs() {
        List<Doc> docList;
        // Multi-document access begins a packed action and takes the selection. Any other access
        // is cast to IDocActionAccess, and the cast throws ClassCastException if the access is
        // neither type.
        if (acc instanceof IMultiDocActionAccess) {
            IMultiDocActionAccess macc = (IMultiDocActionAccess) acc;
            macc.beginPackedAction();
            docList = macc.getSelectedDocs();
        } else {
            docList = new ArrayList<>(1);
            docList.add(((IDocActionAccess) acc).getCurrentDoc());
         }
        return docList;
    }
    
	/**
	 * One key manager is kept per handler and used by every execute.
	 */
	final SessionKeyManager keyManager = new SessionKeyManager();

	/**
	 * Errors met while collecting linked documents during the current execute.
	 */
	private final List<ProcessResult> linkErrors = new ArrayList<>();
        
    private static final String ERROR_TITLE = "Ошибки проверки подписи";
}
