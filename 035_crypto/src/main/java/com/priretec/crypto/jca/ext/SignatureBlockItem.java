package com.priretec.crypto.jca.ext;

import java.util.Date;

/**
 * The interface that describes the validation signature
 * 
 */
public interface SignatureBlockItem {
	/**
	 * Alias of signer's public key.
	 * 
	 * @return
	 */
	String getPublicKeyAlias();

	/**
	 * Is valid signature
	 * 
	 * @return
	 */
	boolean isSignValid();

	/**
	 * Is valid signer's certificate.
	 * 
	 * @return
	 */
	boolean isKeyValid();

	/**
	 * Signing date
	 * 
	 * @return
	 */

	Date getDate();

	/**
	 * Description (mistake) validation
	 * 
	 * @return
	 */

	String getCheckResult();
}
