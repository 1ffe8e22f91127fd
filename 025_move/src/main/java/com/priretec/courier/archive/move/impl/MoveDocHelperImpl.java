/*
 * Copies one document from the source session's database into the target database and, on request,
 * deletes it from the source or returns it to state 10. createDoc holds one merge helper for the
 * whole copy. It merges the folder, type, state, org and owner into the target while the source
 * session is still current, then switches to the target session and builds a Doc that keeps the
 * source DBID and metadata. One target transaction then saves the document and runs the attach,
 * sign, link, destination, receive packet, external attribute and event copies, each done by its
 * own helper. The outer finally always restores the source session and releases the merge helper,
 * even when a step throws.
 */
package com.priretec.courier.archive.move.impl;

import com.priretec.courier.archive.move.AttachHelper;
import com.priretec.courier.archive.move.DocEventsHelper;
import com.priretec.courier.archive.move.ExternalAttributeHelper;
import com.priretec.courier.archive.move.LinkDocHelper;
import com.priretec.courier.archive.move.MergeHelper;
import com.priretec.courier.archive.move.MoveDocHelper;
import com.priretec.courier.archive.move.ReceiveDocHelper;
import com.priretec.courier.archive.move.SendDocHelper;
import com.priretec.courier.archive.move.SignDocHelper;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.manager.CoreManager;
import com.priretec.util.DBMS;

import java.util.Date;

/**
 * Copies a document from the source session into the target database, with its attaches, signs,
 * links, destinations, receive packet, external attributes and events. removeFromModel then deletes
 * the source document from its own database.
 */
public class MoveDocHelperImpl extends HelperImpl implements MoveDocHelper {

	public MoveDocHelperImpl() {
		super(HelperType.MOVEDOC_HELPER);
	}

	@Override
	public Doc createDoc(Doc sourceDoc) throws Exception {

		// The merge helper stays locked until the outer finally, so every merge below and the
		// state merge inside verifyStatusCopy share it.
		MergeHelper mergeHelper = getUtil().lockMergeHelper();
		Doc targetDoc = null;
		try {

			// Touches each content part while the source session is still current. The returned
			// values are discarded, so these calls matter only for their effect on sourceDoc, and
			// they must stay before changeToTargetSession.
			sourceDoc.getContent().getFields();
			sourceDoc.getContent().getTables();
			sourceDoc.getContent().getAttaches();
			sourceDoc.getContent().getLinks();
			sourceDoc.getContent().getSigns();

			// All merges run before the session switch, because they read the source objects from
			// sourceDoc; their results are objects usable in the target.
			Folder targetFolder = mergeFolder(mergeHelper, sourceDoc);
			DocType targetDocType = mergeHelper.mergeDocType(sourceDoc.getType());
			DocState targetDocState = mergeHelper.mergeDocState(sourceDoc.getState());
			Org targetOrgOwner = mergeHelper.mergeOrg(sourceDoc.getOrg());
			User targetUserOwner = mergeHelper.mergeUser(sourceDoc.getOwner());

			// verify status copy
			verifyStatusCopy(mergeHelper, targetDocState);

			// From here until the outer finally, the target session is current; the new Doc and
			// the transaction both work through coreManager's DBMS.
			changeToTargetSession();

			targetDoc = new Doc(targetDocType);
			targetDoc.setDb(coreManager.getDBMS());

			targetDoc.setFolder(targetFolder);
			targetDoc.setState(targetDocState, sourceDoc.getStateReason());
			targetDoc.setOrg(targetOrgOwner);
			targetDoc.setOwner(targetUserOwner);

			// saved as restored: the document keeps its id in the archive
			targetDoc.setDBID(sourceDoc.getDBID());
			targetDoc.setDBCreatorID(sourceDoc.getDBCreatorID());
			targetDoc.setAllSigned(sourceDoc.isAllSigned());
			// A missing source archive date falls back to the moment of the copy, so the target
			// always gets a non-null archive date.
			targetDoc.setArchDate(sourceDoc.getArchDate());
			if (targetDoc.getArchDate() == null) {
				targetDoc.setArchDate(new Date());
			}
			targetDoc.setChecked(sourceDoc.isChecked());
			targetDoc.setCreateDate(sourceDoc.getCreateDate());
			targetDoc.setRegisterDate(sourceDoc.getRegisterDate());
			targetDoc.setImported(sourceDoc.isImported());
			targetDoc.setLastCheckDate(sourceDoc.getLastCheckDate());
			targetDoc.setLastExportDate(sourceDoc.getLastExportDate());
			targetDoc.setLastModifyDate(sourceDoc.getLastModifyDate());
			targetDoc.setLastPrintDate(sourceDoc.getLastPrintDate());
			targetDoc.setName(sourceDoc.getName());
			targetDoc.setPrinted(sourceDoc.isPrinted());
			targetDoc.setReadOnly(sourceDoc.isReadOnly());
			targetDoc.setSealed(sourceDoc.isSealed());
			targetDoc.setSigned(sourceDoc.isSigned());

			// Only fields and tables are assigned directly. Attaches, signs and links are copied
			// by their helpers only after saveDocument has run.
			targetDoc.getContent().getFields().assign(sourceDoc.getContent().getFields());
			targetDoc.getContent().getTables().assign(sourceDoc.getContent().getTables());

			// The save and every helper copy share this transaction, so commit is reached only
			// when all of them succeed. closeTransaction runs in the finally whether or not commit
			// was reached.
			coreManager.getDBMS().openTransaction();
			try {

				DocumentFactory.getInstance().saveDocument(targetDoc, true, false);

				copyAttaches(targetDoc, sourceDoc);
				copySign(targetDoc, sourceDoc);
				copyLinks(targetDoc, sourceDoc);

				// чистим кэш документа
				DocumentFactory.getInstance().removeDocumentFromCache(targetDoc);

				// These copies run after the document has been removed from the cache.
				copyDestination(targetDoc, sourceDoc);
				copyReceivePacket(targetDoc, sourceDoc);

				copyExternalAttributes(targetDoc, sourceDoc);

				copyEvents(targetDoc, sourceDoc);

				coreManager.getDBMS().commitTransaction();
			} finally {
				coreManager.getDBMS().closeTransaction();
			}
		} finally {
			changeToSourceSession();
			getUtil().releaseHelper(mergeHelper);
		}

		// Reached only on success; any failure propagates after the session has been switched back
		// and the helper released.
		return targetDoc;
	}

	/**
	 * Находит целевую папку: для документов из корзины - папку "Trash", иначе - "Archive".
	 */
	private Folder mergeFolder(MergeHelper mergeHelper, Doc sourceDoc) throws Exception {
		// The target folder belongs to the merged counterpart of the source's owned local org, not
		// to the document's owner org.
		LocalOrg targetOrgOwned = mergeHelper.mergeLocalOrg(sourceDoc.getOrgOwned());
		String folderArchiveTypeName = sourceDoc.getFolder().getType().getSystemName();
		// Any folder type other than "Trash" maps to "Archive". For example, a source document in
		// a folder whose type system name is not "Trash" lands in the target org's "Archive"
		// subfolder.
		if (!"Trash".equals(folderArchiveTypeName)){
			folderArchiveTypeName = "Archive";
		}
		FolderType folderArchiveType = coreManager.getFolderManager().getFolderTypeBySystemName(folderArchiveTypeName);
		return targetOrgOwned.getRootFolder().getSubFolder(folderArchiveType);
	}

	/**
	 * Each copy method here locks its own helper from getUtil, delegates, and releases the helper
	 * in a finally, so the helper is returned even when the copy throws.
	 */
	private void copyAttaches(Doc targetDoc, Doc sourceDoc) throws Exception {
		AttachHelper attachHelper = getUtil().lockAttachHelper();
		try {
			attachHelper.copyAttaches(targetDoc, sourceDoc);
		} finally {
			getUtil().releaseHelper(attachHelper);
		}
	}

	private void copySign(Doc targetDoc, Doc sourceDoc) throws Exception {
		SignDocHelper signDocHelper = getUtil().lockSignDocHelper();
		try {
			signDocHelper.copy(targetDoc, sourceDoc);
		} finally {
			getUtil().releaseHelper(signDocHelper);
		}
	}

	/**
	 * createDoc leaves the source session current when it returns, so calling this right after
	 * createDoc runs in that session.
	 */
	@Override
	public void removeFromModel(Doc sourceDoc) throws Exception {
		DocumentFactory.getInstance().deleteDocument(sourceDoc, false);
	}

	@Override
	public void removeFromArchive(Doc sourceDoc) throws Exception {

		// найти из какой БД пришел документ
		CoreManager sourceCoreManager = findCoreManagerByDBMS(sourceDoc.getDBMS());

		//нашли состояние
		DocState docStateLiveDoc = sourceCoreManager.getStateManager().getDocStateByID(10);

		// ставим состояние
		sourceDoc.setState(docStateLiveDoc, "Документ вернулся в оперативную обработку");
	}

	/**
	 * Any DBMS that does not equal this helper's own falls back to the source session's current
	 * core manager; that DBMS is not checked against the source.
	 */
	private CoreManager findCoreManagerByDBMS(DBMS dbms) {
		if (coreManager.getDBMS().equals(dbms)) {
			return coreManager;
		}
		return getSourceSession().getCurrentCoreManager();
	}

	/**
	 * Копирование объектов Link
	 */
	private void copyLinks(Doc targetDoc, Doc sourceDoc) throws Exception {
		LinkDocHelper linkDocHelper = getUtil().lockLinkDocHelper();
		try {
			linkDocHelper.copy(targetDoc, sourceDoc);
		} finally {
			getUtil().releaseHelper(linkDocHelper);
		}
	}

	/**
	 * Uses the same lock-and-release pattern as the copy methods, but works on no particular
	 * document.
	 */
	@Override
	public void restoreLinks() throws Exception {
		LinkDocHelper linkDocHelper = getUtil().lockLinkDocHelper();
		try {
			linkDocHelper.restoreLinks();
		} finally {
			getUtil().releaseHelper(linkDocHelper);
		}
	}

	/**
	 * Runs while the source session is still current. For example, a merged target state with DBID
	 * 10 causes state 1 to be read from the source and merged as well, with the merge result
	 * discarded. Any other DBID does nothing.
	 */
	private void verifyStatusCopy(MergeHelper mergeHelper, DocState docState) throws Exception {
		// для состояния 10 дополнительно переносим состояние 1
		if (docState.getDBID() == 10) {
			DocState fakeState = getSourceSession().getCurrentCoreManager().getStateManager().getDocStateByID(1);
			mergeHelper.mergeDocState(fakeState);
		}
	}

	private void copyDestination(Doc targetDoc, Doc sourceDoc) throws Exception{
		SendDocHelper sendDocHelper = getUtil().lockSendDocHelper();
		try {
			sendDocHelper.copy(targetDoc, sourceDoc);
		} finally {
			getUtil().releaseHelper(sendDocHelper);
		}
	}

	private void copyReceivePacket(Doc targetDoc, Doc sourceDoc) throws Exception {
		ReceiveDocHelper receiveDocHelper = getUtil().lockReceiveDocHelper();
		try {
			receiveDocHelper.copy(targetDoc, sourceDoc);
		} finally {
			getUtil().releaseHelper(receiveDocHelper);
		}
	}

	private void copyExternalAttributes(Doc targetDoc, Doc sourceDoc) throws Exception {
		ExternalAttributeHelper externalAttributeHelper = getUtil().lockExternalAttributesHelper();
		try {
			externalAttributeHelper.copy(targetDoc, sourceDoc);
		} finally {
			getUtil().releaseHelper(externalAttributeHelper);
		}
	}

	private void copyEvents(Doc targetDoc, Doc sourceDoc) throws Exception {
		DocEventsHelper docEventsHelper = getUtil().lockDocEventsHelper();
		try {
			docEventsHelper.copy(targetDoc, sourceDoc);
		} finally {
			getUtil().releaseHelper(docEventsHelper);
		}
	}
}
