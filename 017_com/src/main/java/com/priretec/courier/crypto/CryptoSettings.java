/*
 * Holds shared crypto options: whether keys must be validated and how many days before certificate
 * expiry to warn. getSettings creates one shared instance on first call. A new instance validates
 * and has the warning off (-1) until init runs. init reads the validation flag from Java security
 * properties, and the warning days from the given config, falling back to the security property of
 * the same name.
 */
package com.priretec.courier.crypto;

import com.priretec.util.ConfigProp;

import java.security.Security;

public class CryptoSettings {
	public static final String WARN_CERT_EXPIRATION_DAYS = "Crypto.WarnCertExpirationDays";
	private static final String MUST_VALIDATE = "Crypto.ValidateCryptoKey";
	
	private static CryptoSettings currentSettings;
	
	public static CryptoSettings getSettings() {
		if (currentSettings == null) currentSettings = new CryptoSettings();
		return currentSettings;
	}
	
	private boolean mustValidate;
	private int warnExpDay;
	
	public CryptoSettings() {
		mustValidate = true;
		warnExpDay = -1;
	}
	
	public void init(ConfigProp prop) {
    String bp = Security.getProperty(MUST_VALIDATE);
    // An absent property keeps validation on; any value other than "true" in any letter case, such
    // as "yes", turns it off.
    mustValidate = bp == null || Boolean.valueOf(bp).booleanValue();
    warnExpDay = getWarnDaysNumber(prop);
	}
	
	private int getWarnDaysNumber(ConfigProp prop) {
		int result = -1;
		String wds = prop.getProperty(WARN_CERT_EXPIRATION_DAYS);
		if (wds == null) wds = Security.getProperty(WARN_CERT_EXPIRATION_DAYS);
		try {
			// Null or non-numeric text makes parseInt throw NumberFormatException, which is
			// ignored, so the result stays -1; "14" gives 14.
			result = Integer.parseInt(wds);
		} catch (NumberFormatException e) {
		}
		return result;
	}
	
	public boolean mustValidate() {
		return mustValidate;
	}
	
	public void setValidable(boolean yes) {
		mustValidate = yes;
	}
	
	/** @return количество дней предупреждения об окончании срока действия сертификата или -1. */
	public int getWarnExpirationDays() {
		return warnExpDay;
	}
	
	/** 
	 * @param days количество дней предупреждения об окончании срока действия сертификата или -1.
	 */
	public void setWarnExpirationDays(int days) {
		warnExpDay = days;
	}
}
