/*
 * Holds the key strings for the SML manager's messages and errors. Each constant's value has the
 * form "Prefix.NAME", such as "SMLManager.ERR_LOCK_DOC". Fields declared in an interface are
 * implicitly public, static and final, so each entry here is a compile-time String constant.
 */
package com.priretec.courier.sml.j2ee;

public interface MessagesKeys {

	  String ERR_REGISTER_BLOCK_USER = "SMLManager.ERR_REGISTER_BLOCK_USER"; //$NON-NLS-1$
	  String ERR_FINDER_BLOCK_USER = "SMLManager.ERR_FINDER_BLOCK_USER"; //$NON-NLS-1$
	  String ERR_REGISTER_BLOCK_DOC = "SMLManager.ERR_REGISTER_BLOCK_DOC"; //$NON-NLS-1$
	  String ERR_FINDER_BLOCK_DOC = "SMLManager.ERR_FINDER_BLOCK_DOC"; //$NON-NLS-1$
	  String ERR_REGISTER_USERS = "SMLManager.ERR_REGISTER_USERS"; //$NON-NLS-1$
	  String ERR_PREBLOCK_DOCS = "SMLManager.ERR_PREBLOCK_DOCS"; //$NON-NLS-1$
	  String ERR_SETUP_INIT = "SMLManager.ERR_SETUP_INIT"; //$NON-NLS-1$
	  String ERR_LOCK_DOC = "SMLManager.ERR_LOCK_DOC"; //$NON-NLS-1$
	  String ERR_UNLOCK_DOC = "SMLManager.ERR_UNLOCK_DOC"; //$NON-NLS-1$
	  String ERR_REGISTER_BLOCK_OPERATION = "SMLManager.ERR_REGISTER_BLOCK_OPERATION"; //$NON-NLS-1$
	  String ERR_UNREGISTER_BLOCK_OPERATION = "SMLManager.ERR_UNREGISTER_BLOCK_OPERATION"; //$NON-NLS-1$
	  String isOperationLockedByDiffUser = "SMLManager.isOperationLockedByDiffUser"; //$NON-NLS-1$
	  String getOperationInfoByOpType = "SMLManager.getOperationInfoByOpType"; //$NON-NLS-1$
	  String ERR_SET_MESSAGE_LISTENER = "SMLManager.ERR_SET_MESSAGE_LISTENER"; //$NON-NLS-1$
	  String ERR_PUBLISH_MESSAGE = "SMLManager.ERR_PUBLISH_MESSAGE"; //$NON-NLS-1$
	  String ERR_REGISTER_USER = "SMLManager.ERR_REGISTER_USER"; //$NON-NLS-1$
	  String ERR_UNREGISTER_USER = "SMLManager.ERR_UNREGISTER_USER"; //$NON-NLS-1$
	  String ERR_CREATE_TOPIC = "SMLManager.ERR_CREATE_TOPIC"; //$NON-NLS-1$
	  String ERR_FIND_REGISTERED_USERS = "SMLManager.ERR_FIND_REGISTERED_USERS"; //$NON-NLS-1$
	  String ERR_CHECK_DOC_LOCK = "SMLManager.ERR_CHECK_DOC_LOCK"; //$NON-NLS-1$

	  /**
	   * The constants below use the same key form. Two of them, isAnyDocLockedByDiffUser and
	   * isDocLockedByDiffUser, are named in lower camel case, as isOperationLockedByDiffUser above
	   * is.
	   */
	  String ERR_SQLFIND = "SMLManager.ERR_SQLFIND";
	  String ERR_SYSTEM_INIT_NAME = "SMLManager.ERR_SYSTEM_INIT_NAME";
	  String ERR_SYSTEM_INIT = "SMLManager.ERR_SYSTEM_INIT";
	  String isAnyDocLockedByDiffUser = "SMLManager.isAnyDocLockedByDiffUser"; 
	  String isDocLockedByDiffUser = "SMLManager.isDocLockedByDiffUser";
	  String ERR_LOCK_DOCS = "SMLManager.ERR_LOCK_DOCS";
	  String ERR_UNLOCK_DOCS = "SMLManager.ERR_UNLOCK_DOCS";
	  /**
	   * These two keys hold the same text as the literals that DefaultSMLPackedAction passes to
	   * Messages.getString, so a change to the bundle must keep both in step.
	   */
	  String SMLPackedAction_ERR_BEGIN_PACKED_ACTION = "SMLPackedAction.ERR_BEGIN_PACKED_ACTION";
	  String SMLPackedAction_ERR_END_PACKED_ACTION = "SMLPackedAction.ERR_END_PACKED_ACTION";
	  String ERR_LOCK_COUNTER = "SMLManager.ERR_LOCK_COUNTER";
	  String ERR_UNLOCK_COUNTER = "SMLManager.ERR_UNLOCK_COUNTER";
	  /**
	   * Unlike the entries above, this key uses its own prefix rather than SMLManager or
	   * SMLPackedAction.
	   */
	  String SMLCookieFileLockedException_ERR = "SMLCookieFileLockedException.ERR";

}
