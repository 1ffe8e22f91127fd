/*
 * Provider contract that HelperUtil loads through ServiceLoader: it holds the source and target
 * sessions and hands out each of 14 helper kinds through lock methods.
 */
package com.priretec.courier.archive.move;

import com.priretec.courier.app.Session;

public interface HelperUtilSpi {
	
	Session getSourceSession();

	void setSourceSession(Session sourceSession);

	Session getTargetSession();

	void setTargetSession(Session targetSession);
	
	FindHelper lockFindHelper();
	
	CreateHelper lockCreateHelper();
	
	FolderHelper lockFolderHelper();

	MergeHelper lockMergeHelper();

	MoveDocHelper lockMoveDocHelper();

	DocTypeHelper lockDocTypeHelper();

	AttachHelper lockAttachHelper();

	AccessHelper lockAccessHelper();

	SignDocHelper lockSignDocHelper();

	LinkDocHelper lockLinkDocHelper();
	
	SendDocHelper lockSendDocHelper();
	
	ReceiveDocHelper lockReceiveDocHelper();
	
	ExternalAttributeHelper lockExternalAttributesHelper();

	DocEventsHelper lockDocEventsHelper();
	
	/**
	 * Takes any Helper, so every object returned by a lock method can be passed back here.
	 */
	void releaseHelper(Helper helper);

}
