/*
 * Holds string keys grouped by a prefix before a dot. Each value is its constant name with the
 * first underscore turned into a dot, so DelSignTask_SQL_ERR holds "DelSignTask.SQL_ERR".
 * Confirmation has no prefix and holds exactly its own name. A new key should follow the same
 * spelling, so that constant and value stay easy to match.
 */
package com.priretec.courier.doc.sign;

public interface MessagesKeys {
	/**
	 * Interface fields are implicitly public, static and final, and here these modifiers are also
	 * written out.
	 */
	final public static String Confirmation = "Confirmation";
	/**
	 * The DelSignHandler and DelSignTask keys are interleaved, and the DelSignHandler group
	 * resumes at ERR_DOCMODIFMSG.
	 */
	final public static String DelSignHandler_ERR_TITLE = "DelSignHandler.ERR_TITLE";
	final public static String DelSignHandler_DLG_TITLE = "DelSignHandler.DLG_TITLE";
	final public static String DelSignTask_SQL_ERR = "DelSignTask.SQL_ERR";
	final public static String DelSignTask_RO_DOC_ERR = "DelSignTask.RO_DOC_ERR";
	final public static String DelSignTask_ASK_DEL_ONE = "DelSignTask.ASK_DEL_ONE";
	final public static String DelSignTask_ASK_DEL_ALL = "DelSignTask.ASK_DEL_ALL";
	final public static String DelSignTask_ASK_DEL_BLOCK = "DelSignTask.ASK_DEL_BLOCK";
	final public static String DelSignTask_ALL_SIGN_TXT = "DelSignTask.ALL_SIGN_TXT";
	final public static String DelSignHandler_ERR_DOCMODIFMSG = "DelSignHandler.ERR_DOCMODIFMSG";
	final public static String DelSignHandler_ERR_MSG_TEXT = "DelSignHandler.ERR_MSG_TEXT";
	final public static String DelSignHandler_MSG_SIGN_KEY = "DelSignHandler.MSG_SIGN_KEY";
	final public static String DelSignHandler_STR_CONFIRM = "DelSignHandler.STR_CONFIRM";
	/**
	 * Six DocSignCheckTask keys, from YES through WRONG_FORMAT_MESSAGE.
	 */
	final public static String DocSignCheckTask_YES = "DocSignCheckTask.YES";
	final public static String DocSignCheckTask_NO = "DocSignCheckTask.NO";
	final public static String DocSignCheckTask_WRONG_SIGN = "DocSignCheckTask.WRONG_SIGN";
	final public static String DocSignCheckTask_WRONG_SIGN_KEY = "DocSignCheckTask.WRONG_SIGN_KEY";
	final public static String DocSignCheckTask_NOSIGN = "DocSignCheckTask.NOSIGN";
	final public static String DocSignCheckTask_OUT_OF_MEMORY = "DocSignCheckTask.OUT_OF_MEMORY";
	final public static String DocSignCheckTask_WRONG_FORMAT_MESSAGE = "DocSignCheckTask.WRONG_FORMAT_MESSAGE";
	/**
	 * The only key with the CheckSignSMLHandler prefix.
	 */
	final public static String CheckSignSMLHandler_FRM_DLG = "CheckSignSMLHandler.FRM_DLG";
	/**
	 * In these SessionKeyManager keys, the EXCLUDE and NO_CRYPTO_KEY names vary by sign key versus
	 * crypto key and by organisation versus correspondent. CERTIFICATE_NOT_EXIST and
	 * PRIVATE_KEY_NOT_EXIST carry no such suffix.
	 */
	final public static String SessionKeyManager_EXCLUDE_SIGN_KEY_FOR_ORG = "SessionKeyManager.EXCLUDE_SIGN_KEY_FOR_ORG";
	final public static String SessionKeyManager_EXCLUDE_SIGN_KEY = "SessionKeyManager.EXCLUDE_SIGN_KEY";
	final public static String SessionKeyManager_EXCLUDE_CRYPTO_KEY_FOR_ORG = "SessionKeyManager.EXCLUDE_CRYPTO_KEY_FOR_ORG";
	final public static String SessionKeyManager_EXCLUDE_CRYPTO_KEY_FOR_CORRESPONDENT = "SessionKeyManager.EXCLUDE_CRYPTO_KEY_FOR_CORRESPONDENT";
	final public static String SessionKeyManager_EXCLUDE_CRYPTO_KEY = "SessionKeyManager.EXCLUDE_CRYPTO_KEY";
	final public static String SessionKeyManager_CERTIFICATE_NOT_EXIST = "SessionKeyManager.CERTIFICATE_NOT_EXIST";
	final public static String SessionKeyManager_PRIVATE_KEY_NOT_EXIST = "SessionKeyManager.PRIVATE_KEY_NOT_EXIST";
	final public static String SessionKeyManager_NO_CRYPTO_KEY_FOR_ORG = "SessionKeyManager.NO_CRYPTO_KEY_FOR_ORG";
	final public static String SessionKeyManager_NO_CRYPTO_KEY_FOR_CORRESPONDENT = "SessionKeyManager.NO_CRYPTO_KEY_FOR_CORRESPONDENT";
}
