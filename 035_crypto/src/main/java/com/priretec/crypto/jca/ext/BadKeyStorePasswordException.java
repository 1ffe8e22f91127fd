/*
 * IOException subtype for a key store that was altered or opened with a wrong password; the
 * no-argument constructor supplies a Russian message saying so.
 */
package com.priretec.crypto.jca.ext;

import java.io.IOException;

public class BadKeyStorePasswordException extends IOException {

    public BadKeyStorePasswordException() {
        this("Хранилище было изменено или неверный пароль!");
    }

    public BadKeyStorePasswordException(String msg) {
        super(msg);
    }
}
