/*
 * Checked exception for a missing public key store record, with a default message.
 */
package com.priretec.courier.doc.sign;

public class ENotKeyInStore extends Exception {
    public ENotKeyInStore() {
        this("Не найдена запись в хранилище открытых ключей!");
    }

    public ENotKeyInStore(String msg) {
        super(msg);
    }
}
