/*
 * Holds the outcome of checking one signature: the certificate, whether the signature and the key
 * were valid, an optional signing date, and a text summary built once in the constructor.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.crypto.jca.ext.SignatureBlockItem;

import java.math.BigInteger;
import java.util.Date;

class SignItem implements SignatureBlockItem  {
	     
	private MSCertificate cert;


	private boolean signValid;
	private boolean keyValid;
	private Date signDate;
	private String checkResult;

	/**
	 * Leaves signDate null, so getDate returns null for items built this way.
	 */
	SignItem(MSCertificate _cert, 
				boolean _signValid,
				boolean _keyValid, 
				String checkError,
				String subjectName){
		this.cert = _cert;
		this.signValid = _signValid;
		this.keyValid = _keyValid;
		StringBuffer sb = new StringBuffer();
		// The error text is included only when a check failed; with both flags true it is dropped.
		// Example: signValid false, checkError "bad", subjectName "X" gives "bad", then the owner
		// label, "X" in quotes and a trailing space.
		if (!_signValid || !_keyValid) {
			sb.append(checkError);
		}
		if (subjectName != null){
			sb.append("Владелец сертификата: \"").append(subjectName).append("\" ");
		}
		checkResult = sb.toString();
	}

	SignItem(MSCertificate _cert,
				Date _signDate,
				boolean _signValid,
				boolean _keyValid,
				String checkError,
				String issuerName,
				byte[] serialNumberBytes){
		this.cert = _cert;
		this.signDate = _signDate;
		this.signValid = _signValid;
		this.keyValid = _keyValid;
		StringBuffer sb = new StringBuffer();
		if (!_signValid || !_keyValid) {
			sb.append(checkError);
		}
		if (issuerName != null){
			sb.append("Издатель сертификата: \"").append(issuerName).append("\" ");
			// The serial number appears only when an issuer name is also given, and it is written
			// in hexadecimal.
			if (serialNumberBytes != null){
				BigInteger serialNumber = MSCertificate.convertSerialNumber(serialNumberBytes);
				sb.append(", серийный номер= ").append(serialNumber.toString(16));
			}
		}
		checkResult = sb.toString();
	}

	public String getPublicKeyAlias(){
		// Null when the item has no certificate.
		String result = null;
		if(cert != null){
			result = cert.getID();
		}
		return result;
	}

	public Date getDate(){
		return signDate;
	}

	public boolean isSignValid(){
		return signValid;
	}

	public boolean isKeyValid(){
		return keyValid;
	}
	public String getCheckResult(){
		return checkResult;
	}

}
