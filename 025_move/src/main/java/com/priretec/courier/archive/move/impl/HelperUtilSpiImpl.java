/*
 * Hands out per-type helper objects that share one source session, one target session and this
 * util, and reuses them through a keyed stack pool. Each lock method borrows a helper by its
 * HelperType key. On first use the pool's factory builds a new instance, and on every borrow it
 * gives the helper the current sessions and this util, so helpers can lock further helpers, as
 * merge helpers do with find and create helpers. releaseHelper puts a helper back under its own
 * type, where passivation strips the sessions and util again. Set the sessions before locking
 * helpers, since a helper only picks them up when borrowed.
 */
package com.priretec.courier.archive.move.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.archive.move.AccessHelper;
import com.priretec.courier.archive.move.AttachHelper;
import com.priretec.courier.archive.move.CreateHelper;
import com.priretec.courier.archive.move.DocEventsHelper;
import com.priretec.courier.archive.move.DocTypeHelper;
import com.priretec.courier.archive.move.ExternalAttributeHelper;
import com.priretec.courier.archive.move.FindHelper;
import com.priretec.courier.archive.move.FolderHelper;
import com.priretec.courier.archive.move.Helper;
import com.priretec.courier.archive.move.HelperUtilSpi;
import com.priretec.courier.archive.move.LinkDocHelper;
import com.priretec.courier.archive.move.MergeHelper;
import com.priretec.courier.archive.move.MoveDocHelper;
import com.priretec.courier.archive.move.ReceiveDocHelper;
import com.priretec.courier.archive.move.SendDocHelper;
import com.priretec.courier.archive.move.SignDocHelper;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.StackKeyedObjectPool;

public class HelperUtilSpiImpl implements HelperUtilSpi {

	/**
	 * Given to every helper as its source session when borrowed; changing it does not reach
	 * helpers already out of the pool.
	 */
	private Session sourceSession;

	/**
	 * Target counterpart of sourceSession, copied into helpers the same way at borrow time.
	 */
	private Session targetSession;

	/**
	 * Holds one stack of idle helpers per HelperType key; the factory below creates, activates,
	 * passivates and destroys the entries.
	 */
	private StackKeyedObjectPool pool;

	public HelperUtilSpiImpl() {
		pool = new StackKeyedObjectPool(new HelperFactory());
	}

	@Override
	public Session getSourceSession() {
		return sourceSession;
	}

	@Override
	public void setSourceSession(Session session) {
		sourceSession = session;
	}

	@Override
	public Session getTargetSession() {
		return targetSession;
	}

	@Override
	public void setTargetSession(Session session) {
		targetSession = session;
	}

	@Override
	public FindHelper lockFindHelper() {
		FindHelper result;
		// Borrowing pops an idle helper for the key or makes one, then activateObject gives it the
		// current sessions; every lock method below follows this pattern.
		try {
			result = (FindHelperImpl) pool.borrowObject(HelperType.FIND_HELPER);
		} catch (Exception e) {
			// If the pool fails, a helper is built outside it and initialized by hand so the
			// caller still gets a usable one; releasing it later still offers it to the pool under
			// its type.
			result = new FindHelperImpl();
			initHelper(result);
		}
		return result;
	}

	@Override
	public CreateHelper lockCreateHelper() {
		CreateHelper result;
		try {
			result = (CreateHelper) pool.borrowObject(HelperType.CREATE_HELPER);
		} catch (Exception e) {
			result = new CreateHelperImpl();
			initHelper(result);
		}
		return result;
	}

	@Override
	public FolderHelper lockFolderHelper() {
		FolderHelper result;
		try {
			result = (FolderHelper) pool.borrowObject(HelperType.FOLDER_HELPER);
		} catch (Exception e) {
			result = new FolderHelperImpl();
			initHelper(result);
		}
		return result;
	}

	@Override
	public MergeHelper lockMergeHelper() {
		MergeHelper result;
		try {
			result = (MergeHelper) pool.borrowObject(HelperType.MERGE_HELPER);
		} catch (Exception e) {
			result = new MergeHelperImpl();
			initHelper(result);
		}
		return result;
	}

	@Override
	public MoveDocHelper lockMoveDocHelper() {
		MoveDocHelper result;
		try {
			result = (MoveDocHelper) pool.borrowObject(HelperType.MOVEDOC_HELPER);
		} catch (Exception e) {
			result = new MoveDocHelperImpl();
			initHelper(result);
		}
		return result;
	}

	@Override
	public DocTypeHelper lockDocTypeHelper() {
		DocTypeHelper result;
		try {
			result = (DocTypeHelper) pool.borrowObject(HelperType.DOCTYPE_HELPER);
		} catch (Exception e) {
			result = new DocTypeHelperImpl();
			initHelper(result);
		}
		return result;
	}

	@Override
	public AttachHelper lockAttachHelper() {
		AttachHelper result;
		try {
			result = (AttachHelper) pool.borrowObject(HelperType.ATTACH_HELPER);
		} catch (Exception e) {
			result = new AttachHelperImpl();
			initHelper(result);
		}
		return result;
	}

	@Override
	public AccessHelper lockAccessHelper() {
		AccessHelper result;
		try {
			result = (AccessHelper) pool.borrowObject(HelperType.ACCESS_HELPER);
		} catch (Exception e) {
			result = new AccessHelperImpl();
			initHelper(result);
		}
		return result;
	}

	@Override
	public SignDocHelper lockSignDocHelper() {
		SignDocHelper result;
		try {
			result = (SignDocHelper) pool.borrowObject(HelperType.SIGNDOC_HELPER);
		} catch (Exception e) {
			result = new SignDocHelperImpl();
			initHelper(result);
		}
		return result;
	}

	@Override
	public LinkDocHelper lockLinkDocHelper() {
		LinkDocHelper result;
		try {
			result = (LinkDocHelper) pool.borrowObject(HelperType.LINKDOC_HELPER);
		} catch (Exception e) {
			result = new LinkDocHelperImpl();
			initHelper(result);
		}
		return result;
	}

	@Override
	public SendDocHelper lockSendDocHelper() {
		SendDocHelper result;
		try {
			result = (SendDocHelper) pool.borrowObject(HelperType.SENDDOC_HELPER);
		} catch (Exception e) {
			result = new SendDocHelperImpl();
			initHelper(result);
		}
		return result;
	}

	@Override
	public ReceiveDocHelper lockReceiveDocHelper() {
		ReceiveDocHelper result;
		try {
			result = (ReceiveDocHelper) pool.borrowObject(HelperType.RECEIVEDOC_HELPER);
		} catch (Exception e) {
			result = new ReceiveDocHelperImpl();
			initHelper(result);
		}
		return result;
	}

	@Override
	public ExternalAttributeHelper lockExternalAttributesHelper() {
		ExternalAttributeHelper result;
		try {
			result = (ExternalAttributeHelper) pool.borrowObject(HelperType.EXTERTALATTRIBUTE_HELPER);
		} catch (Exception e) {
			result = new ExternalAttributeHelperImpl();
			initHelper(result);
		}
		return result;
	}

	@Override
	public DocEventsHelper lockDocEventsHelper() {
		DocEventsHelper result;
		try {
			result = (DocEventsHelper) pool.borrowObject(HelperType.DOCEVENTS_HELPER);
		} catch (Exception e) {
			result = new DocEventsHelperImpl();
			initHelper(result);
		}
		return result;
	}

	@Override
	public void releaseHelper(Helper helper) {
		try {
			// The key comes from the helper itself, so each implementation goes back to the stack
			// it came from, e.g. a LinkDocHelperImpl built with LINKDOC_HELPER. Returning
			// passivates it, clearing its sessions and util; if returning fails, clearHelper
			// detaches it anyway.
			pool.returnObject(helper.getType(), helper);
		} catch (Exception e) {
			// не обязательно запоминать
			clearHelper(helper);
		}
	}

	/**
	 * Gives a helper the util's current sessions and this util, so it can lock other helpers
	 * through getUtil().
	 */
	private void initHelper(Helper helper) {
		helper.setSourceSession(sourceSession);
		helper.setTargetSession(targetSession);
		helper.setUtil(this);
	}

	/**
	 * Drops all three references so an idle or discarded helper holds no session or util.
	 */
	private void clearHelper(Helper helper) {
		helper.setSourceSession(null);
		helper.setTargetSession(null);
		helper.setUtil(null);
	}

	/**
	 * Pool factory that maps each HelperType key to its implementation and ties the helpers'
	 * session references to the borrow and return cycle.
	 */
	class HelperFactory extends BaseKeyedPoolableObjectFactory {

		@Override
		public Object makeObject(Object key) throws Exception {
			// Keys are HelperType values; a key matching none of the branches leaves result null.
			HelperType type = (HelperType) key;
			Helper result = null;
			if (HelperType.FIND_HELPER.equals(type)) {
				result = new FindHelperImpl();
			} else if (HelperType.CREATE_HELPER.equals(type)) {
				result = new CreateHelperImpl();
			} else if (HelperType.FOLDER_HELPER.equals(type)) {
				result = new FolderHelperImpl();
			} else if (HelperType.MERGE_HELPER.equals(type)) {
				result = new MergeHelperImpl();
			} else if (HelperType.MOVEDOC_HELPER.equals(type)) {
				result = new MoveDocHelperImpl();
			} else if (HelperType.DOCTYPE_HELPER.equals(type)) {
				result = new DocTypeHelperImpl();
			} else if (HelperType.ATTACH_HELPER.equals(type)) {
				result = new AttachHelperImpl();
			} else if (HelperType.ACCESS_HELPER.equals(type)) {
				result = new AccessHelperImpl();
			} else if (HelperType.SIGNDOC_HELPER.equals(type)) {
				result = new SignDocHelperImpl();
			} else if (HelperType.LINKDOC_HELPER.equals(type)) {
				result = new LinkDocHelperImpl();
			} else if (HelperType.SENDDOC_HELPER.equals(type)) {
				result = new SendDocHelperImpl();
			} else if (HelperType.RECEIVEDOC_HELPER.equals(type)) {
				result = new ReceiveDocHelperImpl();
			} else if (HelperType.EXTERTALATTRIBUTE_HELPER.equals(type)) {
				result = new ExternalAttributeHelperImpl();
			} else if (HelperType.DOCEVENTS_HELPER.equals(type)) {
				result = new DocEventsHelperImpl();
			}
			return result;
		}

		@Override
		public void activateObject(Object key, Object obj) throws Exception {
			super.activateObject(key, obj);
			// Runs on every borrow, so a reused helper gets the sessions current at that moment
			// rather than the ones it had before.
			initHelper((Helper) obj);
		}

		@Override
		public void passivateObject(Object key, Object obj) throws Exception {
			// Clearing before the helper goes back on the stack keeps idle helpers from pointing
			// at sessions that may since have changed.
			clearHelper((Helper) obj);
			super.passivateObject(key, obj);
		}

		@Override
		public void destroyObject(Object key, Object obj) throws Exception {
			// Helpers the pool discards are detached the same way as passivated ones.
			clearHelper((Helper) obj);
			super.destroyObject(key, obj);
		}
	}
}
