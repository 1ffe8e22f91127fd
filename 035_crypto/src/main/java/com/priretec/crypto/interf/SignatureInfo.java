/*
 * Result of checking one signature: key alias, signer name, validity flag and status message.
 */
package com.priretec.crypto.interf;

public interface SignatureInfo {
    String getKeyAlias() ;

    String getSignerName();

    boolean isValid();

    String getStateMsg();
}
