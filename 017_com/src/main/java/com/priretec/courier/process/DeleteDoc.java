/*
 * Deletes documents in one of two ways. Documents outside the trash folder, which is handed to
 * MoveDoc as the target, are moved there. Documents already in the trash are deleted permanently.
 * The user confirms once for a whole list, or once per document when multiDocument is false, and
 * moveDocument carries the chosen mode from that confirmation into each per-document call. A
 * document being edited is not deleted permanently; a warning is shown and false returned.
 */
package com.priretec.courier.process;

import com.priretec.courier.Messages;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class DeleteDoc extends MoveDoc {

	/**
	 * Recomputed in each execute call before it is read. True means move to the trash; false means
	 * delete permanently.
	 */
	private boolean moveDocument = false;
	private Component parentComponent;

	public DeleteDoc() throws Exception {
		this(true);
	}

	public DeleteDoc(boolean isUserMove) throws Exception {
		super(Session.getTrashFolder(), isUserMove);
	}

	public List execute(IProgressIndicator pi, List docList) throws Exception {
		List result=new ArrayList();
		Iterator it = docList.iterator();
		moveDocument = false;
		while (it.hasNext()){
			// One document outside the trash switches the whole list to moving. For two documents
			// where one is already in the trash, both take the move path.
			if (!targetFolder.equals(((Doc) it.next()).getFolder())){
				moveDocument = true;
				break;
			}
		}
		parentComponent=getParentComponent(pi);
		// If the user declines, an empty list is returned and nothing is changed.
		if (isRemove(parentComponent)) result = super.execute(pi, docList);

		return result;
	}

	public boolean execute(Doc doc) throws Exception {
		// In single-document mode the mode and the confirmation are decided here for each
		// document, with no progress indicator to supply a parent component.
		if (!multiDocument){
			moveDocument = !targetFolder.equals(doc.getFolder());
			if (!isRemove(getParentComponent(null))) return false;
		}
		if (moveDocument) return super.execute(doc);

		boolean docIsBeingEdited = doc.isBeingEdited();
		if (!docIsBeingEdited){
			boolean lockOptimizer = false;
			DocumentFactory.getInstance().deleteDocument(acl, doc, lockOptimizer);
			// Only a single-document run fires the content change for the trash folder here.
			if (!multiDocument) fireChangeContent(targetFolder);
			return true;
		}
		String msg = Messages.getString("DeleteDoc.ERR_DEL", new String[] { doc.getType().getName() });  //$NON-NLS-1$

		JOptionPane.showMessageDialog(parentComponent				                        //parent
		                              , msg							                        //message
									  , Messages.getString("SMLHandler.WARNING_MSG")		//title bar string//$NON-NLS-1$
									  , JOptionPane.WARNING_MESSAGE);		                //message type
		return false;
	}

	private boolean isRemove(Component parent){
		boolean result = true;
		String strConfirm = Messages.getString("DeleteDoc.confirmation");  //$NON-NLS-1$

		// The question depends on the mode. Any answer other than Yes, including closing the
		// dialog, counts as a refusal.
		if (moveDocument){
			if (JOptionPane.showConfirmDialog(	parent					          		                         //parent
												 ,Messages.getString("DeleteDoc.ARE_U_WANNA_DEL_THE_DOC") //$NON-NLS-1$
			                                     ,strConfirm
												 , JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				result = false;
		}
		else if (JOptionPane.showConfirmDialog(	parent
				                                , Messages.getString("DeleteDoc.WANNA_DEL_DOC_NOREVIVAL")  //$NON-NLS-1$
												, strConfirm
												, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) result = false;
		return result;
	}

	/**
	 * Prefers the progress indicator's component, then the rule's action access component, and
	 * otherwise returns null.
	 */
	private Component getParentComponent(IProgressIndicator pi){
		return (pi!=null &&  pi.getParentComponent()!=null)
						? pi.getParentComponent(): (getRule()!=null && getRule().getActionAccess()!=null)
																? getRule().getActionAccess().getParentComponent(): null;
	}



}
