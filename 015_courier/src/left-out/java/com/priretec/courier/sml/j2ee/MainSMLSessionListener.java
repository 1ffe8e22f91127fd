/*
 * Handles SML edit-session events for one user. When a session saver is created, a yes/no dialog
 * decides whether the documents in the event are reopened in edit frames (yes) or have the user's
 * documents removed from the session (no). Closing the dialog changes nothing. A session error
 * shows a notice, stops the scheduler services and ends the JVM. userID and session are used only
 * on the "no" path.
 */
package com.priretec.courier.sml.j2ee;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.FrameManager;
import com.priretec.courier.action.docedit.IFrameManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.sml.event.SMLSessionErrorEvent;
import com.priretec.courier.sml.event.SMLSessionListener;
import com.priretec.courier.sml.event.SMLSessionSaverEvent;
import com.priretec.sml.interfaces.EditSession;
import com.priretec.ui.action.IActionAccess;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JOptionPane;

import ru.priretec.clf.Log;

public class MainSMLSessionListener implements SMLSessionListener {

	static final Log LOGGER = Log.getLogger(MainSMLSessionListener.class.getName());
	
	private final IActionAccess iActionAccess;
	private int userID;
	private EditSession session;

	
	public MainSMLSessionListener(int userID, EditSession session, IActionAccess actionAccess){
		this.userID = userID;
		this.session = session;
		this.iActionAccess = actionAccess; 
	}
	
	public void sessionSaverCreated(SMLSessionSaverEvent evt) {
		
		LOGGER.info(">>> MainSMLSessionListener.sessionSaverCreated "); //$NON-NLS-1$
		
		// The dialog is parented to the action access's component; CLOSED_OPTION and any other
		// return value leave the documents untouched.
		switch(JOptionPane.showConfirmDialog(this.iActionAccess.getParentComponent(), com.priretec.courier.Messages.getString("MainSMLSessionListener.sessionSaverAsk"), com.priretec.courier.Messages.getString("Confirmation"), JOptionPane.YES_NO_OPTION)){ //$NON-NLS-1$ //$NON-NLS-2$
        case JOptionPane.YES_OPTION:
        	doTheSession(evt.getDocIDs(), true) ;
        	break;
        case JOptionPane.NO_OPTION:
        	doTheSession(evt.getDocIDs(), false);
        	break;
        case JOptionPane.CLOSED_OPTION:
        default:
	        break;
		} 
		
	}

	/**
	 * Selects the documents whose ids are in docIDs and calls setLocked on each one, passing true
	 * and !restore.
	 */
	private void doTheSession(Collection<Integer> docIDs, boolean restore) {

		DefaultSelectCriteria criteria= new DefaultSelectCriteria();
		// The condition appends an IN list of the ids to the query, so only documents from the
		// event are matched.
		criteria.addSelectCondition(new LockedDocsSelectCondition(docIDs));
		try {
			DocIterator docIDIterator = criteria.getDocIDIterator(false);
			while(docIDIterator.hasNext()){
				Doc doc = (Doc)docIDIterator.next();
				doc.setLocked(true, !restore);
				if (restore){
					// Each document has its own try, so a frame that fails to open is logged and
					// the remaining documents are still processed.
					try {
						IFrameManager iFrameManager = FrameManager.getInstance();
						DocEditController iFrameController = iFrameManager.createDocEditFrameController(iActionAccess, doc);
						// Frame state is read from the state holder under the "DocEditFrame" key
						// before the frame is shown.
						iFrameController.restoreState(iActionAccess.getStateHolder(), "DocEditFrame"); //$NON-NLS-1$
						iFrameController.setVisible(true);
					} catch (Exception e) {
			        	LOGGER.warning(">>> MainSMLSessionListener.restoreSession restore: " + e.getLocalizedMessage(), e); //$NON-NLS-1$
					}
				} else {
					try {
						// Runs once for every matched document. A failure goes to
						// sessionErrorOccure, which ends the process, so later documents are not
						// reached.
						session.removeAllUserDocs(userID);
					} catch (Exception e) {
						sessionErrorOccure(new SMLSessionErrorEvent(this, com.priretec.courier.Messages.getString("SMLManager.ERR_PREBLOCK_DOCS"))); //$NON-NLS-1$
					}
				}
			}
		} catch (Exception e) {
        	LOGGER.warning(">>> MainSMLSessionListener.restoreSession: " + e.getLocalizedMessage(), e); //$NON-NLS-1$
		}
	
	}

	/**
	 * Uses no parent component when there is no action access or its component is hidden. After
	 * the dialog it stops the scheduler services and exits with status 1, so it never returns
	 * normally.
	 */
	public void sessionErrorOccure(SMLSessionErrorEvent evt) {
		LOGGER.warning(">>> MainSMLSessionListener.sessionErrorOccure: " + evt.getIssue()); //$NON-NLS-1$
    	Component component;
		if (iActionAccess == null || !iActionAccess.getParentComponent().isVisible()){
    		component = null;
    	} else {
    		component = iActionAccess.getParentComponent();
    	}
    	JOptionPane.showMessageDialog(component, com.priretec.courier.Messages.getString("MainSMLSessionListener.sessionFailed"), com.priretec.courier.Messages.getString("Notification"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
		
    	SystemScheduler.getInstance().stopServices();
    	System.exit(1);
	}

}
