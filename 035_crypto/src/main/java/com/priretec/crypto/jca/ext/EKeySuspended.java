package com.priretec.crypto.jca.ext;

import java.security.KeyManagementException;

/**
 * A KeyManagementException; the default message says the key is suspended in its store.
 */
public class EKeySuspended extends KeyManagementException {
    public EKeySuspended() {
        super("Ключ заблокирован");
    }

    public EKeySuspended(String msg) {
        super(msg);
    }
}
