package com.priretec.courier.crypto;

import java.security.cert.CertificateException;

/** This exception is thrown when the attempt is made to use the locked key */
public class KeyLockedException extends CertificateException {
    private final String lockedDescription;
    
    public KeyLockedException(String descr) {
        lockedDescription = descr;
    }
    
    public String getMessage() {
        // The message is exactly the description passed in, null included.
        return lockedDescription;
    }
}
