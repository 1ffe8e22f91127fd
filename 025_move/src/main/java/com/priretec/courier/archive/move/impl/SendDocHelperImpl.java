/*
 * Copies every send destination of a source document into the target database. copy locks a merge
 * helper for the whole run. The destinations are listed in the source session, and the target
 * session is entered once around the loop. For each destination, the target org is merged, and
 * when a source send batch can be read, a target batch with the merged orgs and file name is found
 * or created. Its DBID then goes on the new destination. The destination is saved whether or not a
 * batch was found.
 */
package com.priretec.courier.archive.move.impl;

import com.priretec.courier.app.SessionFactory;
import com.priretec.courier.archive.move.MergeHelper;
import com.priretec.courier.archive.move.SendDocHelper;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.manager.CoreManager;
import com.priretec.courier.manager.SendBatchManager;
import com.priretec.util.EDBException;

import java.util.List;

public class SendDocHelperImpl extends HelperImpl implements SendDocHelper {

	public SendDocHelperImpl() {
		super(HelperType.SENDDOC_HELPER);
	}

	@Override
	public void copy(Doc targetDoc, Doc sourceDoc) throws Exception {

		MergeHelper mergeHelper = getUtil().lockMergeHelper();
		try {
			copyDestination(mergeHelper, targetDoc, sourceDoc);
		} finally {
			getUtil().releaseHelper(mergeHelper);
		}
	}

	private void copyDestination(MergeHelper mergeHelper, Doc targetDoc, Doc sourceDoc) throws Exception {

		// собираем все назначения отправки
		List<DocDestination> sourceDestinations = getSourceSession().getCurrentCoreManager().getDocDestinationManager()
			.getDestinations(sourceDoc);

		// целевая сессия переключается, только если она не сессия по умолчанию
		int defaultSessionID = SessionFactory.getInstance().getDefaultSessionId();

		// The session is switched only when the target is not the default session, and the finally
		// restores it under the same test. An empty destination list still switches and restores,
		// but adds nothing.
		try {
			if (defaultSessionID != getTargetSession().getId()) {
				changeToTargetSession();
			}

			for (DocDestination sourceDestination : sourceDestinations) {
				copyDestination(mergeHelper, targetDoc, sourceDoc, sourceDestination);
			}
		} finally {
			if (defaultSessionID != getTargetSession().getId()) {
				changeToSourceSession();
			}
		}
	}

	/**
	 * Работаем внутри целевой сессии
	 */
	private void copyDestination(MergeHelper mergeHelper, Doc targetDoc, Doc sourceDoc,
			DocDestination sourceDestination) throws Exception {

		// Called with the target session already current, so this core manager saves both the
		// batch and the destination.
		CoreManager targetCoreManager = getTargetSession().getCurrentCoreManager();

		// копируем DocDestination в целевую БД
		DocDestination targetDestination = new DocDestination();
		// The merged org must be an ExternalOrg; any other Org subtype makes this cast throw
		// ClassCastException and stops the copy.
		ExternalOrg mergeTargetOrg = (ExternalOrg) mergeHelper.mergeOrg(sourceDestination.getTargetOrg());
		targetDestination.setTargetOrgID(mergeTargetOrg.getDBID());

		SendBatch sourceSendBatch = null;

		// A RuntimeException while reading the batch is treated as no batch; the destination is
		// then saved without a send batch ID.
		try {
			sourceSendBatch = sourceDestination.getBatch();
		} catch (RuntimeException re) {
			// исходный пакет получить не удалось - продолжаем без него
			sourceSendBatch = null;
		}

		if (sourceSendBatch != null) {
			Org from = mergeHelper.mergeOrg(sourceSendBatch.getFrom());
			Org to = mergeHelper.mergeOrg(sourceSendBatch.getTo());
			String fileName = sourceSendBatch.getFileName();

			SendBatchManager targetSendBatchManager = targetCoreManager.getSendBatchManager();

			// пытаемся найти SendBatch
			SendBatch targetSendBatch;
			try {
				// An EDBException here counts as not found, so a new batch is created.
				targetSendBatch = targetSendBatchManager.getSendBatchByFile(from, to, fileName);
			} catch (EDBException edbException) {
				targetSendBatch = null;
			}

			// Delivery and send flags and times are copied only onto a newly created batch; an
			// existing target batch keeps its own values.
			if (targetSendBatch == null) {
				targetSendBatch = new SendBatch(from, to, fileName);
				targetSendBatch.setDelivered(sourceSendBatch.isDelivered());
				targetSendBatch.setDeliveredTime(sourceSendBatch.getDeliveredTime());
				targetSendBatch.setSended(sourceSendBatch.isSended());
				targetSendBatch.setSendedTime(sourceSendBatch.getSendedTime());
				targetCoreManager.save(targetSendBatch);
			}

			// The DBID is read after any save, so for a new batch it is the value the save left on
			// it.
			targetDestination.setSendBatchID(targetSendBatch.getDBID());
		}

		// сохраняем DocDestination
		targetCoreManager.getDocDestinationManager().addDestination(targetDoc, targetDestination);
	}
}
