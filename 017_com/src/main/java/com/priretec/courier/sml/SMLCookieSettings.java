/*
 * Declares only string constants: the configuration key for the SML cookie file name, the cookie
 * config file name and other fixed names.
 */
package com.priretec.courier.sml;

public interface SMLCookieSettings {

	public static final String MAIN_SMLCOOKIE_KEY = "SML.CookieFileName"; //$NON-NLS-1$
	public static final String PROFILE_DIR = "ProfileDir"; //$NON-NLS-1$
	public static final String SMLCOOKIE_CFG = "smlcookie.cfg"; //$NON-NLS-1$
	public static final String SESSION_UNIQ_ID = "sessionUniqId"; //$NON-NLS-1$
	public static final String RWD = "rwd"; //$NON-NLS-1$
}
