/*
 * Exposes one alias string for a certificate description.
 */
package com.priretec.crypto.jca.ext;

public interface ICertificateInfo {
	String getAlias();
}
