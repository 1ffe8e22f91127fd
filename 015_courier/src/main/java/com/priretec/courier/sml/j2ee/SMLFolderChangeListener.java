/*
 * Publishes folder content changes through SMLManager, each tagged with the database id of the
 * session's current user.
 */
package com.priretec.courier.sml.j2ee;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.j2ee.jms.FolderContentChangedMessage;

/**
 * Folder listener для публикации сообщений через JMS топик
 * об изменении содержимого Folder-а.
 *
 */
public class SMLFolderChangeListener implements FolderChangeListener {

	public void folderContentChanged(FolderChangeEvent evt) {
		// Events not flagged for publishing, or carrying no document, are dropped, so getDoc()
		// below is never null.
		if (evt.isPublish() && evt.getDoc()!=null) {
			Folder folder = (Folder)evt.getSource();
			int userId = Session.getSession().getCurrentUser().getDBID();
			// The message takes user id, folder id, document id and the event's action, in that
			// order.
			FolderContentChangedMessage message = new FolderContentChangedMessage(userId, folder.getDBID(), 
					                                                evt.getDoc().getDBID(), evt.getAction());
			SMLManager.getInstance().publishMessage(message);
		}
	}
}
