/*
 * KeyManagementException subtype for a key that failed the trust check, with a Russian default
 * message.
 */
package com.priretec.crypto.jca.ext;

import java.security.KeyManagementException;

public class ENotValidKey extends KeyManagementException {
    public ENotValidKey(){
        super("Ключ не прошел проверку на доверие");
    }

    public ENotValidKey(String msg) {
        super(msg);
    }
}
