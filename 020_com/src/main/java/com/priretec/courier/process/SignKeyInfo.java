/*
 * Holds one signature key's check outcome; a null level reads as empty, and a valid signature
 * always reports a fixed success text in place of the stored result.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.sign.SignKey;

public class SignKeyInfo {
	
	private SignKey signKey;
	private String signLevel;
	private boolean valid;
	private String checkResult;
	
	public SignKeyInfo(SignKey signKey, String signLevel, boolean valid, String checkResult) {
		this.signKey = signKey;
		this.signLevel = signLevel;
		this.valid = valid;
		this.checkResult = checkResult;
	}
	
	public SignKey getSignKey() {
		return signKey;
	}

	public String getSignLevel() {
		return signLevel == null ? "" : signLevel;
	}

	public boolean isValid() {
		return valid;
	}

	public String getCheckResult() {
		// The stored result is returned only for an invalid signature.
		return isValid() ? "Подпись верна" : checkResult;
	}
}
