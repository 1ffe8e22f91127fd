/*
 * Attaches a moved document to a receive batch in the target database that matches the source
 * document's batch. copy locks a merge helper around copyReceivePacket. A source receive packet of
 * 0 ends the work at once. Otherwise the source batch is read, its sender and recipient orgs are
 * merged, and then, in the target session, a batch with the same orgs and file name is found or
 * created before the target document is added to it.
 */
package com.priretec.courier.archive.move.impl;

import com.priretec.courier.app.SessionFactory;
import com.priretec.courier.archive.move.MergeHelper;
import com.priretec.courier.archive.move.ReceiveDocHelper;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.courier.manager.ReceiveBatchManager;
import com.priretec.util.EDBException;

public class ReceiveDocHelperImpl extends HelperImpl implements ReceiveDocHelper {

	public ReceiveDocHelperImpl() {
		super(HelperType.SENDDOC_HELPER);
	}

	@Override
	public void copy(Doc targetDoc, Doc sourceDoc) throws Exception {

		MergeHelper mergeHelper = getUtil().lockMergeHelper();
		try {
			copyReceivePacket(mergeHelper, targetDoc, sourceDoc);
		} finally {
			getUtil().releaseHelper(mergeHelper);
		}
	}

	private void copyReceivePacket(MergeHelper mergeHelper, Doc targetDoc, Doc sourceDoc) throws Exception {
		// With a value of 0 there is no batch lookup and no session switch.
		if (sourceDoc.getReceivePacket() == 0) {
			return;
		}

		// Both managers are fetched before any session switch; the target one is then used after
		// the switch.
		ReceiveBatchManager sourceReceiveBatchManager = getSourceSession().getCurrentCoreManager().getReceiveBatchManager();
		ReceiveBatchManager targetReceiveBatchManager = getTargetSession().getCurrentCoreManager().getReceiveBatchManager();

		ReceiveBatch sourceReceiveBatch = sourceReceiveBatchManager.getReceiveBatchByDoc(sourceDoc);

		Org from = mergeHelper.mergeOrg(sourceReceiveBatch.getFrom());
		Org to = mergeHelper.mergeOrg(sourceReceiveBatch.getTo());
		String fileName = sourceReceiveBatch.getFileName();

		// целевая сессия переключается, только если она не сессия по умолчанию
		int defaultSessionID = SessionFactory.getInstance().getDefaultSessionId();

		try {
			// The switch and the restore in the finally use the same test, so the source session
			// is restored only when it was actually left.
			if (defaultSessionID != getTargetSession().getId()) {
				changeToTargetSession();
			}
			ReceiveBatch targetReceiveBatch;
			try {
				targetReceiveBatch = targetReceiveBatchManager.getReceiveBatchByFile(from, to, fileName);
			} catch (EDBException edbException) {
				targetReceiveBatch = null;
			}

			if (targetReceiveBatch == null) {
				targetReceiveBatch = new ReceiveBatch(from, to, fileName);
				getTargetSession().getCurrentCoreManager().save(targetReceiveBatch);
			}

			targetReceiveBatchManager.addDocument(targetReceiveBatch, targetDoc);

		} finally {
			if (defaultSessionID != getTargetSession().getId()) {
				changeToSourceSession();
			}
		}
	}
}
