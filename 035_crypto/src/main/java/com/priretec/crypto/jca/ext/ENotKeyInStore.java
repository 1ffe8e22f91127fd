/*
 * Checked exception for an entry missing from the public-key store, with a Russian default
 * message.
 */
package com.priretec.crypto.jca.ext;

public class ENotKeyInStore extends Exception {
    public ENotKeyInStore() {
        this("Не найдена запись в хранилище открытых ключей!");
    }

    public ENotKeyInStore(String msg) {
        super(msg);
    }

}
