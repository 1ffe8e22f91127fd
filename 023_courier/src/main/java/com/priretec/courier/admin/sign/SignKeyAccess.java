/*
 * Bean that wraps one SignKey as a single entry of an access list. Equality is delegated to the
 * keys' equals, and an object of another type compares as not equal.
 */
package com.priretec.courier.admin.sign;

import com.priretec.courier.doc.sign.SignKey;

/**
 * Bean для списка доступных ключей подписи
 */
public class SignKeyAccess {

    private SignKey key;

    public SignKeyAccess() {
    }

    public SignKeyAccess(SignKey _key) {
        key = _key;
    }

    public SignKey getKey() {
        return key;
    }

    public void setKey(SignKey _key) {
        key = _key;
    }

    public boolean equals(Object obj) {
        try {
            SignKeyAccess other = (SignKeyAccess) obj;
            return key.equals(other.key);
        } catch (ClassCastException ex) {
            return false;
        }
    }
}
