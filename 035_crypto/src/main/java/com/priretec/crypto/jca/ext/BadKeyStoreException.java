/*
 * IOException subtype for a key store in a bad format; the no-argument constructor supplies a
 * default Russian message.
 */
package com.priretec.crypto.jca.ext;

import java.io.IOException;

public class BadKeyStoreException extends IOException {

    public BadKeyStoreException() {
        this("Неправильный формат хранилища!");
    }

    public BadKeyStoreException(String msg) {
        super(msg);
    }
}
