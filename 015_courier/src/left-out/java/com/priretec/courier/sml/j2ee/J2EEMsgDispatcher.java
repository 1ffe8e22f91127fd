/*
 * Receives JMS messages, takes the object out of each ObjectMessage and routes it by type. A
 * DocChangedMessage turns into a document update task, a UserMessage goes to ShowTextMessage, and
 * any other payload goes to storeViewOnMessage. That method handles folder content changes and the
 * begin and end markers of packed actions. Work is handed to SystemScheduler as TimerTasks rather
 * than done while the message is being handled. The begin and end tasks both call the shared
 * docActionAccess.
 */
package com.priretec.courier.sml.j2ee;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.manager.FolderManager;
import com.priretec.courier.sml.j2ee.jms.BeginPackedMessage;
import com.priretec.courier.sml.j2ee.jms.DocChangedMessage;
import com.priretec.courier.sml.j2ee.jms.EndPackedMessage;
import com.priretec.courier.sml.j2ee.jms.FolderContentChangedMessage;
import com.priretec.courier.sml.j2ee.jms.UserMessage;
import com.priretec.courier.sml.j2ee.ui.ShowTextMessage;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;

import java.util.TimerTask;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

public final class J2EEMsgDispatcher implements MessageListener {
	
	/**
	 * Closes the quote that the "Receive: '" debug prefix opens around a logged message.
	 */
	private static final char SINGLE_BRACE_CHAR = '\'';

	/**
	 * Only the begin/end packed-action tasks use this, and only when the scheduler runs them, not
	 * when the message arrives.
	 */
	protected IMultiDocActionAccess docActionAccess;
	
	public J2EEMsgDispatcher(IMultiDocActionAccess docActionAccess) {
		super();
		this.docActionAccess = docActionAccess;
	}

	public void onMessage(Message inMessage) {
		if (Msg.isDebugLevel()){
			Msg.message(4, "[start] J2EEMsgDispatcher.onMessage: "); //$NON-NLS-1$
		}

		// Null when the message is not an ObjectMessage, when reading the object fails, or when
		// the payload itself is null; each of these ends the handling with no task.
		Object msgObj = getMsgObj(inMessage);
		if (null != msgObj){
			if (msgObj instanceof DocChangedMessage){
				onDocChangeMessage((DocChangedMessage)msgObj);
			}else if (msgObj instanceof UserMessage){
				ShowTextMessage.getInstance().onMessage(msgObj);
			}else {
				// Payload types that storeViewOnMessage does not recognise leave its task null, so
				// they are dropped without effect.
				storeViewOnMessage(msgObj);
			}
		}

		if (Msg.isDebugLevel()){
			Msg.message(4, "[end] J2EEMsgDispatcher.onMessage "); //$NON-NLS-1$
		}
	}
	
	public void onDocChangeMessage(DocChangedMessage dcMsgObj){
		if (Msg.isDebugLevel()) { 
			Msg.message(4, new StringBuffer("[start] DocumentFactory.onMessage:\nReceive: '").append(dcMsgObj).append(SINGLE_BRACE_CHAR).toString()); //$NON-NLS-1$ 
		}
		
		// If the factory returns no document for this id, nothing is scheduled and the change is
		// dropped.
		Doc doc = DocumentFactory.getInstance().getDocument(dcMsgObj.getDocId());
		if (null != doc){
			TimerTask task = TaskFactory.createDocUpdateTask(dcMsgObj, doc);
			
			SystemScheduler.getInstance().schedule(task);
		}

		if (Msg.isDebugLevel()) { 
			Msg.message(4, "[end] DocumentFactory.onMessage"); //$NON-NLS-1$ 
		}
	}


	/**
	 * Builds at most one task, schedules it if one was built, and catches every Exception so that
	 * no failure escapes this method; failures are logged at level 2.
	 */
	public void storeViewOnMessage(Object msgObj){
		
		if (Msg.isDebugLevel()) { Msg.message(4, ">> [start] StorageView.onMessage: "); } //$NON-NLS-1$
		try {
			int userID;
			TimerTask task = null;
			if (msgObj instanceof FolderContentChangedMessage){
				FolderContentChangedMessage fccm = ((FolderContentChangedMessage)msgObj);
				// Compared with the sender id in the message, so folder changes made by this same
				// user produce no task.
				userID = Session.getSession().getCurrentUser().getDBID();
				// changes made by the current user itself are ignored
				if (userID != fccm.getUserID()) {
					try {
						if (Msg.isDebugLevel()) { Msg.message(4, new StringBuffer("Receive: '").append(fccm).append(SINGLE_BRACE_CHAR).toString()); } //$NON-NLS-1$
						// An EDBObjectNotFound from this lookup leaves task null, so the message
						// is dropped quietly.
						Folder folder = Session.getCoreManager().getFolderManager().getFolder(fccm.getFolderID());
						task = new FolderUpdateTask(folder, fccm.getDocID(), fccm.getActionID());
					} catch (EDBObjectNotFound ignore) {
					}
				}
			} else if (msgObj instanceof BeginPackedMessage) {
				if (Msg.isDebugLevel()) { Msg.message(4, new StringBuffer("Receive: '").append(msgObj).append(SINGLE_BRACE_CHAR).toString()); } //$NON-NLS-1$
				// Captures the dispatcher's docActionAccess; beginPackedAction is called when the
				// scheduler runs the task.
				task = new TimerTask(){
					public void run(){
						docActionAccess.beginPackedAction();
					}
				};
			} else if (msgObj instanceof EndPackedMessage) {
				if (Msg.isDebugLevel()) { Msg.message(4, new StringBuffer("Receive: '").append(msgObj).append(SINGLE_BRACE_CHAR).toString()); } //$NON-NLS-1$
				task = new TimerTask(){
					public void run(){
						docActionAccess.endPackedAction();
					}
				};
			}
			if (task != null) {
				SystemScheduler.getInstance().schedule(task);
			}
		} catch (Exception ex) {
			Msg.logStackTrace(ex);
			Msg.message(2, new StringBuffer("StorageView.onMessage(): ").append(ex).toString()); //$NON-NLS-1$
		}
		
		if (Msg.isDebugLevel()) { Msg.message(4, ">> [end] StorageView.onMessage. "); } //$NON-NLS-1$
	}

	/**
	 * Stores the folder with the document and action ids. When it runs, it looks up the document
	 * inside that folder and fires a folder-content-changed event with the action id. If the
	 * document is not found, no event is fired.
	 */
	class FolderUpdateTask extends TimerTask {

		private final Folder folder;
		private final int docID;
		private final int actionID;
		
		FolderUpdateTask(Folder folder, int docID, int actionID){
			this.folder = folder;
			this.docID = docID;
			this.actionID = actionID;
		}
		
		public void run(){
			Doc doc = DocumentFactory.getInstance().getDocument(folder, docID);
			if (doc != null){
				FolderManager folderManager = Session.getCoreManager().getFolderManager();
				folderManager.fireFolderContentChanged(folder, doc, actionID);
			}
		}
	}
	
	/**
	 * A message that is not an ObjectMessage fails the cast and is logged with a stack trace. A
	 * JMSException from getObject is logged with its message at level 4. Both cases return null.
	 */
	private static Object getMsgObj(Message inMessage){
		Object msgObj = null;
		try {
			ObjectMessage msg = (ObjectMessage)inMessage;
			msgObj = msg.getObject();
		} catch (ClassCastException e) {
			Msg.logStackTrace(e);
		} catch (JMSException ex) {
			Msg.logStackTrace(ex);
			Msg.message(4, "Error in J2EEMsgDispatcher.onMessage(): "); //$NON-NLS-1$
			Msg.message(4, ex.getLocalizedMessage());
		}
		return msgObj;
	}
	
}
