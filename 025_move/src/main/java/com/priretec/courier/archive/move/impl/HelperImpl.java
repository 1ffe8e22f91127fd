/*
 * Base for the move helpers. It holds the helper type, the util used to lock and release other
 * helpers, and the source and target sessions. Setting the target session also caches its current
 * core manager in coreManager, which subclasses use for lookups and saves. The two change methods
 * switch the process-wide default session id and clear the attachment repository settings.
 */
package com.priretec.courier.archive.move.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.app.SessionFactory;
import com.priretec.courier.archive.move.Helper;
import com.priretec.courier.archive.move.HelperUtilSpi;
import com.priretec.courier.doc.attach.store.ConfigRepository;
import com.priretec.courier.manager.CoreManager;

/**
 * Помощник-исполнитель.
 * 
 */
public class HelperImpl implements Helper {

	private HelperType type;
	private HelperUtilSpi util;
	private Session sourceSession;
	private Session targetSession;
	protected CoreManager coreManager;

	public HelperImpl(HelperType type) {
		this.type = type;
	}

	@Override
	public HelperType getType() {
		return type;
	}

	@Override
	public void setSourceSession(Session sourceSession) {
		this.sourceSession = sourceSession;
	}

	@Override
	public Session getSourceSession() {
		return sourceSession;
	}

	@Override
	public void setTargetSession(Session targetSession) {
		this.targetSession = targetSession;
		// A null target clears coreManager, so subclass calls that use it fail until a target
		// session is set.
		this.coreManager = targetSession != null ? targetSession.getCurrentCoreManager() : null;
	}

	@Override
	public Session getTargetSession() {
		return targetSession;
	}

	@Override
	public void setUtil(HelperUtilSpi util) {
		this.util = util;
	}

	@Override
	public HelperUtilSpi getUtil() {
		return util;
	}

	protected void changeToSourceSession() {
		// Requires the matching session to be set; the switch affects every user of
		// SessionFactory's default.
		SessionFactory.getInstance().setDefaultSessionId(sourceSession.getId());
		clearAttachParams();
	}

	protected void changeToTargetSession() {
		SessionFactory.getInstance().setDefaultSessionId(targetSession.getId());
		clearAttachParams();
	}

	/**
	 * Cleared on every switch, so repository type and attach directories are not carried over from
	 * one session to the other.
	 */
	private void clearAttachParams() {
		ConfigRepository.getInstance().setRepositoryType(null);
		ConfigRepository.getInstance().setAttachDir(null);
		ConfigRepository.getInstance().setAttachDirPattern(null);
	}
}
