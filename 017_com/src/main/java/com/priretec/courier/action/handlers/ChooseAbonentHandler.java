/*
 * Lets the user edit the destination list of the address panel's current document through a
 * property dialog. execute takes the document and destinations from the panel and, in SML mode,
 * locks the document first. Only when the lock succeeds, or none was needed, does it open the
 * dialog. A confirmed, changed list is written through the destination manager unless the document
 * is sealed, and signatures are then checked against it. All errors go to one result collector,
 * which is shown once at the end.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.DocPropertyDlg;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.CheckSignsForDestinations;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.view.Messages;
import com.priretec.courier.view.docview.IAddrPanel;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChooseAbonentHandler extends Handler {

	/**
	 * The same object as the handler's action access, seen as the address panel; it supplies the
	 * document and destinations and takes back the new list.
	 */
	private final IAddrPanel addrPanel;
	
	public ChooseAbonentHandler(IActionAccess acc) {
		super(acc);
		// The access passed in must implement IAddrPanel, or this cast throws ClassCastException.
		addrPanel = (IAddrPanel)acc; 
	}

	public void execute() {
		
		// Holds at most the current document, so the dialog gets an empty list when the panel has
		// none.
		List<Doc> docList = new ArrayList<Doc>(1);
		List<DocDestination> destinations = addrPanel.getData();
		Window owner = UITools.getComponentOwner(acc.getParentComponent());

		
        try {
        	Doc doc = addrPanel.getCurrentDoc();
        	if (null != doc)
        		docList.add(doc);
		
        	// Gathers the lock, seal and sign-check errors so they appear together in the finally
        	// block.
        	final ProcessResultCollector resCollector = new ProcessResultCollector(Messages.getString("AddrPanel_EditAction.ERR"));
        	boolean locked = false;

	        try {

		        // лочим/разлочиваем документ, если он пришел из подсистемы работы с СЭД
		        DocProcessResult dpResult = null;
		        // A failed lock returns a result, which is registered as an error; a null result
		        // means the lock succeeded.
		        if (SMLManager.getInstance().isWorkWithSML() && null != doc) {
		        	dpResult = DocumentFactory.getInstance().lockDocument(doc);
		        	if (null != dpResult)	resCollector.registerTaskError(dpResult);
		        	else locked = true;
		        }
	        	// Null here means either that no lock was tried or that it succeeded; a failed
	        	// lock skips the dialog.
	        	if (null == dpResult) {
			        DocPropertyDlg dlg = createDlg(owner, docList, destinations);
			        
			        dlg.setVisible(true);
			        // Changes are applied only for return status RET_OK with a changed destination
			        // list.
			        if (DocPropertyDlg.RET_OK == dlg.getReturnStatus() && null != doc &&
			        	dlg.isDestinationChanged()) {
				        final List<DocDestination> choosedDestinations = dlg.getDestinations();
			        	doDestinations(doc, choosedDestinations, resCollector);
			        }
		        }
	        } finally {
	        	// locked is set only after a successful lock, so only a document this call locked
	        	// gets unlocked, even if the dialog throws.
	        	if (locked)
	        		SMLManager.getInstance().unlockDocument(doc, true);
	        	// Runs before the outer catch, so collected errors are shown before any exception
	        	// message.
	        	resCollector.showResults(acc);
	        }
        } catch (Exception ex) {
            MsgBox.showErrorMessage(
                	acc.getParentComponent(),
                    Messages.getString("AddrPanel_EditAction.ERR"), ex);
        }
       
	}
	
	private DocPropertyDlg createDlg(Window owner, List<Doc> docList, List<DocDestination> destinations) throws Exception {
		return new DocPropertyDlg(owner,
				Messages.getString("AddrPanel.DocPropertyDlg"), docList, destinations,
                    	false,
				"com.priretec.courier.action.multiaction.DocPropertyDlg.AddressPanel",
				HelpManager.getHelpBroker("HelpSet"));
		
	}
	
	/**
	 * Returns true only when an SQLException was caught and shown.
	 */
	private boolean doDestinations(Doc doc,	List<DocDestination> choosedDestinations, ProcessResultCollector pResColl) {
	   	boolean result = false;
	    try {
	        	// Destinations change only when both seal flags are false; otherwise an error is
	        	// registered.
	        	if (!doc.isSealed() && !doc.isStateSealed()) {
		    		Session.getCoreManager().getDocDestinationManager().setDestinations(doc, choosedDestinations);
		    		addrPanel.setData(choosedDestinations);
	    		} 
	    		else {
		    		DocProcessResult dp = new DocProcessResult(doc, Messages.getString("AddrPanel.ERR_MOVESTATE"));
		    		pResColl.registerTaskError(dp);
		    	}
	           	// Runs even when a sealed document kept its old destinations.
	           	checkSignsForCompatible(doc, choosedDestinations, pResColl);
	    	}
	    	catch (SQLException e) {
       			MsgBox.showErrorMessage(
                   	acc.getParentComponent(),
                   	Messages.getString("AddrPanel_EditAction.ERR"), e);
	       		result = true;
	    	}
		return result;
	}
	
    /**
     * A failed check becomes a task error; an SQLException passes up to doDestinations.
     */
    private void checkSignsForCompatible(Doc doc, List<DocDestination> destinations, ProcessResultCollector prColl) throws SQLException {
   		try {
			CheckSignsForDestinations signsChecker = new CheckSignsForDestinations();
			signsChecker.checkSignsForCompatible(doc, destinations);
		} catch (ECheckFailed ex) {
			DocProcessResult result = new DocProcessResult(doc, ex.getMessage());
			prColl.registerTaskError(result);
		}
    }
}
